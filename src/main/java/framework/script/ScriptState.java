/*
 * Holds one loaded script: its command codes with per-line int and string argument arrays, the
 * current line index, wait, run and skip flags, label addresses, and its global and local
 * variables. The argument accessors read the line at currentIndex, so the interpreter must set
 * currentIndex before calling them. pushVars and popVars scope local variables by saving and
 * restoring the local list on callStack.
 */
package framework.script;

import framework.actor.Npc;
import framework.stats.ItemSlot;
import framework.stats.StatValue;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class ScriptState {
	//全局变量起始编号，第一个全局变量的编号是VAR_OFFSET
	//如果一个值不小于VAR_OFFSET，则为某变量的编号
	//否则为数值本身
	private static int VAR_OFFSET = 1048576;
	public String name;
	public boolean isWaiting;
	public long waitTime;
	public boolean isContinuous;
	public boolean isLooping;
	public short[] commands;
	public String[][] stringArgs;
	public int[][] intArgs;

	public int lineCount;
	public int currentIndex;
	public boolean isRunning;
	public Vector globalVars = new Vector();
	public Vector localVars = new Vector();
	public Stack callStack = new Stack();

	//标号和地址对应表
	public Hashtable labelTable = new Hashtable();
	public boolean isSkipping;
	public Npc owner;

	public ScriptState(Npc owner) {
		this.owner = owner;
	}

	public final int resolveValue(final int intArgIndex){
		final int val=intArgs[currentIndex][intArgIndex];
		if(val>=VAR_OFFSET){
			final int k= val - VAR_OFFSET;
			// A variable number below the global count selects a global. Higher numbers select a
			// local at k minus that count; with 2 globals, VAR_OFFSET + 3 reads local 1.
			if(k < globalVars.size()){
				return ((StatValue) globalVars.elementAt(k)).getValue();
			}else{
				return ((StatValue)localVars.elementAt(k-globalVars.size())).getValue();
			}
		}
		return val;
	}
	
	public final StatValue findLocalVar(final String varName) {
		for(int i=0; i<localVars.size(); i++){
			StatValue sv = (StatValue)localVars.elementAt(i);
			if(sv.name.equals(varName)){
				return sv;
			}
		}
		return null;
	}

	public final void resetToMain(){
		final ItemSlot mainLabel = (ItemSlot) labelTable.get("main");
		if (mainLabel == null) {
			currentIndex = 0;
		} else {
			currentIndex = mainLabel.max;
		}
	}
	public final String getStringArg(final int stringArgIndex){
		return stringArgs[currentIndex][stringArgIndex];
	}

	public final boolean hasFlag(){
		// True when the current line's first int argument is non-zero.
		return (intArgs[currentIndex][0]!=0);
	}

	public final void pushVars(){
		callStack.addElement(localVars);
		localVars=new Vector();
	}
	
	public final void popVars(){
		// The current locals are emptied before the caller's list is restored. Calling this
		// without a matching pushVars makes Stack.pop throw EmptyStackException.
		localVars.removeAllElements();
	    localVars = (Vector)callStack.pop();
	}

	@Override
	public final String toString(){
		final StringBuffer buf=new StringBuffer();
		buf.append("参数：");
			for(int i=0; i<intArgs[currentIndex].length; i++){
				buf.append(intArgs[currentIndex][i]);
				buf.append(" ");
			}
			for(int i=0; i<stringArgs[currentIndex].length; i++){
				buf.append("\"");
				buf.append(stringArgs[currentIndex][i]);
				buf.append("\"");
				buf.append(" ");
			}
		return buf.toString();
	}
}
