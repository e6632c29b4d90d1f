package framework.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nordanex.Game;
import com.nordanex.J2meTestRunner;

import framework.Global;
import framework.SimpleGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The interpreter's rules on small scripts run through ScriptParser's own entry points
 * (registerScript, runAll), with the game started to its title (the tables loaded) and stopped.
 */
@RunWith(J2meTestRunner.class)
public class ScriptParserTest {
	private ScriptParser parser;

	@Before
	public void start() {
		Game game = Game.start().toTitle();
		game.stop();
		parser = SimpleGame.instance.parser;
	}

	/** A script of lines {command name, args...}: a String is a string argument, an Integer an int one. */
	private static ScriptState script(boolean continuous, Object[]... lines) {
		ScriptState s = new ScriptState(null);
		s.lineCount = lines.length;
		s.commands = new short[lines.length];
		s.stringArgs = new String[lines.length][];
		s.intArgs = new int[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			s.commands[i] = (short) Arrays.asList(CommandTables.commandNames).indexOf(lines[i][0]);
			List<String> strings = new ArrayList<>();
			List<Integer> ints = new ArrayList<>();
			for (Object a : Arrays.copyOfRange(lines[i], 1, lines[i].length)) {
				if (a instanceof String) {
					strings.add((String) a);
				} else {
					ints.add((Integer) a);
				}
			}
			s.stringArgs[i] = strings.toArray(new String[0]);
			s.intArgs[i] = ints.stream().mapToInt(Integer::intValue).toArray();
		}
		s.isContinuous = continuous;
		return s;
	}

	/** Registers the script and runs frames until it has ended and left the list. */
	private void run(ScriptState s) {
		ScriptParser.registerScript(s);
		for (int i = 0; i < 20 && !ScriptParser.scripts.isEmpty(); i++) {
			parser.runAll();
		}
		assertTrue(ScriptParser.scripts.isEmpty());
	}

	private static Integer value(String name) {
		return ScriptCommands.getConst(name) == null ? null : ScriptCommands.getConst(name).getValue();
	}

	private static Object[] line(Object... a) {
		return a;
	}

	/** Jumps compare a variable, a mission's status by name, or jump for a name that is neither; Goto jumps always. */
	@Test
	public void jumpsCompareVariablesAndMissions() {
		run(script(true,
				line("DefConst", "a", 5),
				line("JMNE", "a", 5, 3), // a == 5: jump
				line("DefConst", "r1", 1),
				line("JME", "a", 5, 5), // a != 5: no jump
				line("DefConst", "r2", 1),
				line("JMB", "a", 5, 7), // a <= 5: jump
				line("DefConst", "r3", 1),
				line("JMS", "a", 6, 9), // a >= 6: no jump
				line("JMNS", "a", 6, 10), // a < 6: jump
				line("DefConst", "r4", 1),
				line("JMNB", "a", 5, 12), // a > 5: no jump
				line("Goto", 13),
				line("DefConst", "r5", 1),
				line("JMNE", "除妖", 0, 15), // mission 0 not taken yet: jump
				line("DefConst", "r6", 1),
				line("JMNB", "nothing", 99, 17), // unknown name: jump
				line("DefConst", "r7", 1),
				line("DefConst", "money", 70),
				line("DefConst", "exp", 9)));
		assertNull(value("r1"));
		assertEquals(1, (int) value("r2"));
		assertNull(value("r3"));
		assertNull(value("r4"));
		assertNull(value("r5"));
		assertNull(value("r6"));
		assertNull(value("r7"));
		assertEquals(70, Global.money);
		assertEquals(9, (int) value("exp"));
	}

	/** An expression is postfix text: operands are numbers or names, the result goes to the first name; Random makes its variable. */
	@Test
	public void expressionsComputeInPostfixOrder() {
		Global.money = 100;
		run(script(true,
				line("DefConst", "a", 7),
				line("DefConst", "b", 3),
				line("DefConst", "x", 0),
				line("DefConst", "y", 0),
				line("Const", "x", "a", "b", "+", "4", "*"),
				line("Const", "y", "a", "b", "-", "x", "/"),
				line("Const", "money", "money", "a", "*"),
				line("Random", "r", 4, 4),
				line("DefConst", "z", 0),
				line("Const", "z", "r", "a", "-", "2", "*")));
		assertEquals(40, (int) value("x"));
		assertEquals(0, (int) value("y"));
		assertEquals(700, Global.money);
		assertEquals(-6, (int) value("z"));
	}

	/** Push/Pop pass values, IntoMethod and Return call a method (here the script's last lines) and come back. */
	@Test
	public void pushPopAndReturnCallAMethod() {
		ScriptState s = script(true,
				line("DefConst", "got", 0),
				line("DefConst", "back", 0),
				line("DefInt", "n", 7),
				line("Push", "6"), // the line to come back to
				line("Push", "n"), // the argument
				line("Goto", 8),
				line("DefConst", "back", 1),
				line("Return"), // empty stack: the script ends
				line("IntoMethod"),
				line("Pop", "m"),
				line("Const", "got", "m"),
				line("DefInt", "n", 1),
				line("Return"));
		run(s);
		assertEquals(7, (int) value("got"));
		assertEquals(1, (int) value("back"));
		assertEquals(7, s.findLocalVar("n").getValue());
		assertNull(s.findLocalVar("m"));
	}

	/** A pause counts down by frame, open dialogs hold a script, ScanInput waits for a key into "input"; SetMultiCmd skips the holds. */
	@Test
	public void waitsHoldTheScript() {
		ScriptState s = script(false,
				line("Pause", 250),
				line("ScanInput"),
				line("DefConst", "p", 1));
		ScriptParser.registerScript(s);
		parser.runAll();
		parser.runAll();
		assertEquals(1, s.currentIndex);
		assertTrue(s.isWaiting);
		Global.isTextBoxActive = true;
		parser.runAll();
		parser.runAll();
		assertEquals(1, s.currentIndex);
		Global.isTextBoxActive = false;
		parser.runAll();
		assertEquals(1, s.currentIndex);
		assertTrue(Global.scaning);
		Global.scanKey = 53;
		parser.runAll();
		assertEquals(53, (int) value("input"));
		parser.runAll();
		assertEquals(1, (int) value("p"));
		ScriptParser.registerScript(script(false, line("SetMultiCmd", 1), line("Pause", 0), line("DefConst", "q", 1)));
		Global.isTextBoxActive = true;
		parser.runAll();
		assertEquals(1, (int) value("q"));
	}

	/** A missing script file runs as an empty script; commands the interpreter leaves unwritten pass; the last line runs. */
	@Test
	public void missingFilesAndUnwrittenCommandsPass() {
		ScriptState missing = ScriptParser.loadScript("/rpg/script/nosuch", null, true);
		assertNotNull(missing);
		run(missing);
		run(script(true,
				line("Empty"),
				line("ChangeAttribute", 1, 2, 3),
				line("StopSound"),
				line("GetOwnerAttr", "a", 1),
				line("AddTeamate", 1),
				line("Revive"),
				line("PlaySound", "1.mid", 1),
				line("DefConst", "z", 1)));
		assertEquals(1, (int) value("z"));
	}
}
