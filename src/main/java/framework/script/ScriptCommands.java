/*
 * Static helpers that script commands call to act on the game. They look up items, missions,
 * constants and script variables, place UI sprites, enemies and trigger areas on the map, write
 * and read save records, shift the camera focus, and prepare text, choice and notification state
 * for the UI. Variable lookups check Global.sconst constants first, then a state's global list,
 * then its local list, and findValue falls back to items. Most helpers write shared static fields
 * in Global or SimpleGame rather than returning a result, so the drawing and input code works from
 * what they leave there.
 */
package framework.script;

import framework.Global;
import framework.SimpleGame;
import framework.Sys;
import framework.animation.Animation2;
import framework.data.ItemInfo;
import framework.data.NamedCount;
import framework.data.SpriteInfo;
import framework.effect.EffectItem;
import framework.text.TextPopup;
import framework.path.PathFinder;
import framework.save.RecordWriter;
import framework.save.SaveManager;
import framework.save.Saveable;
import framework.map.MapScene;
import framework.actor.Npc;
import framework.scene.event.ScriptEvent;
import framework.map2.TileMap;
import framework.stats.ColorTable;
import framework.stats.ValueSink;
import framework.stats.StatValue;
import framework.util.Log2;
import framework.util.Rect;
import framework.util.Utils;

import app.battle.Enemy;
import app.battle.EquipSlots;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ScriptCommands {

	///////// Utility functions used by scripts /////////
	
	public static NamedCount findItem(String keyname){
		// Scans the whole list and skips null entries. The first item whose label equals keyname
		// wins, and the result is null if none matches.
		NamedCount item = null;
		for (int i=0; i<Global.itemList.length; i++) {
			if ((Global.itemList[i] != null) && (Global.itemList[i].label.equals(keyname))) {
				item = Global.itemList[i];
				break;
			}
		}
		return item;
	}
	
	public static SpriteInfo findMission(int num) {
		// Only the upper bound is checked, so an index at or past the end gives null.
		if (num < Global.missions.length) {
			return Global.missions[num];
		}
		return null;
	}
	
	public static SpriteInfo findMissionByName(String missionName) {
		SpriteInfo mission = null;
		// Returns the first mission whose name equals missionName, or null if none does.
		for (int i=0; i<Global.missions.length; i++) {
			if (Global.missions[i].name.equals(missionName)) {
				mission = Global.missions[i];
				break;
			}
		}
		return mission;
	}
	
	// Reuses the UI sprite with the same label, otherwise creates a new one
	public static EffectItem addUiSprite(String spriteName, String UiSpriteName, int AnimationID, int x, int y, int Animationindex) {
		// The animation is loaded from Sys.spriteRoot plus spriteName, but it is used only when no
		// existing item matches.
		Animation2 UiAnimatiom = new Animation2(Sys.spriteRoot + spriteName);
		for (int i = 0; i < Global.uiItem.size(); i++) {
			// An empty label never matches, so each call with "" appends a new item.
			if (UiSpriteName.equals("")) {
				break;
			}
			EffectItem uieffectItem = (EffectItem) Global.uiItem.elementAt(i);
			// On a match the existing item is moved and its action changed in place. spriteName is
			// not applied to it.
			if (UiSpriteName.equals(uieffectItem.label)) {
				uieffectItem.x = x;
				uieffectItem.y = y;
				uieffectItem.effect.setAction(Animationindex, AnimationID);
				return uieffectItem;
			}
		}
		// The constructor takes Animationindex before AnimationID, the same order setAction uses
		// above.
		EffectItem effectItem = new EffectItem(UiAnimatiom, x, y, Animationindex, AnimationID);
		effectItem.label = UiSpriteName;
		Global.uiItem.addElement(effectItem);
		return effectItem;
	}
	
	protected static StatValue findVarInState(final ScriptState state, final String varName) {
		// A constant shadows any script variable of the same name.
		StatValue sv = getConst(varName);
		if(sv == null){
			// Globals are searched before locals, so a global hides a local with the same name.
			for(int i=0; i<state.globalVars.size(); i++){
				sv = (StatValue)state.globalVars.elementAt(i);
				if(sv.name.equals(varName)){
					return sv;
				}
			}
			
			for(int i=0; i<state.localVars.size(); i++){
				sv = (StatValue)state.localVars.elementAt(i);
				if(sv.name.equals(varName)){
					return sv;
				}
			}
			// Clears the last compared entry so that a failed search returns null.
			sv = null;
		}
		return sv;
	}
	
	// Looks up a script variable first, then an item of the same name
	public static ValueSink findValue(final ScriptState state, final String valueName) {
		ValueSink value = findVarInState(state, valueName);
		// Items are consulted only when no constant or variable has that name.
		return value == null ? findItem(valueName) : value;
	}
	
	public static StatValue getConst(String constName) {
		return (StatValue) Global.sconst.get(constName);
	}
	
	public static void setNpcEmo(final SimpleGame game,
			int npcId, int emo) {
		// A negative emo is ignored, and so is an id with no sprite on the current map.
		if (emo >= 0) {
			Npc role = game.mm.mapController.sprites.getById(npcId);
			if (role != null)
				role.setEmo(emo);
		}
	}
	
	public static void setShock(final int remain,final int type){
		// The remaining count is doubled, e.g. remain = 5 gives 10. Only the low byte of type is kept.
		SimpleGame.shockRemain=remain<< 1;
		SimpleGame.shockType=(byte)type;
	}

	public static void loadMap(final SimpleGame game, String mapName, int x, int y) {
		// The request is ignored unless the hero's state is at most 4. Running scripts are
		// stopped before the new map loads.
		if (Global.walkHero.state <= 4) {
			ScriptParser.clearScripts();
			game.mm.mapController.loadMap(mapName, x, y, false, true);
		}
	}
	
	public static void clearEnemies(SimpleGame parent){
		// Walks the sprite linked list and takes out every entry whose moveMode is 3. r.next is
		// read after remove, so the walk depends on remove leaving that link in place.
		Npc r=parent.mm.mapController.sprites.head;
		while(r!=null){
			if(r.moveMode==3){
				r.setVisible(false);
				r.spriteLoaded=false;
				r.paused=false;
				parent.mm.mapController.sprites.remove(r);
			}
			r=r.next;
		}
	}
	
	// -1 saves into every slot that has no record yet; false if a record was not stored
	public static boolean saveGame(SimpleGame game, int saveslot) {
		// saved starts true and is combined with &=, which does not short-circuit, so every empty
		// slot is still tried after one fails. With rmsExists {true,false,false}, slots 1 and 2
		// are written.
		if (saveslot == -1) {
			boolean saved = true;
			for (int i = 0; i < Global.rmsExists.length; i++) {
				if (!Global.rmsExists[i]) {
					saved &= game.save.saveSlot(i);
				}
			}
			return saved;
		}
		return game.save.saveSlot(saveslot);
	}
	
	// false if the record could not be read; the title is shown again, which clears what was read
	public static boolean loadSave(SimpleGame game,int saveslot){
		final SaveManager manager=game.save;
        // The record name is Global.rmsRoot followed by the slot number; slot 2 reads rmsRoot +
        // "2". The whole record is read into memory first.
        RecordWriter p=new RecordWriter(Global.rmsRoot + saveslot);
        DataInputStream stream=new DataInputStream(new ByteArrayInputStream(p.readRecord()));
        // Fields must be read in exactly the order the save code wrote them. A change in order or
        // count shifts every later field.
        try {
        	// The heroes are reset before any saved field is applied to them.
        	manager.game.mm.initHeroes();
        	// The two leading strings are read and discarded.
        	stream.readUTF();
        	stream.readUTF();
			 Global.walkHero.scale = stream.readInt();
			 Global.money = stream.readInt();
			 Global.heroExp = stream.readInt();
			 manager.game.mm.hpPotionSlot = stream.readInt();
			 manager.game.mm.mpPotionSlot = stream.readInt();
			 Global.isAutoUseSupply = stream.readBoolean();
			 Global.curopenmap = stream.readInt();
			 manager.game.masterinfo.setSlot(stream.readInt());
			 for(int i=0;i<EquipSlots.itemCounts.length;i++) {
				 EquipSlots.itemCounts[i]=stream.readInt();
			 }
			 // For each of the first four weapons flagged as bought, the count at index 38 + i is
			 // forced to 1 over the value just read. If isBuyWeapon[2] is true, itemCounts[40]
			 // becomes 1.
			 for (int i = 0; i < Global.isBuyWeapon.length; i++) {
				 System.out.println(" i =============== " + i);
				if (Global.isBuyWeapon[i]) {
					int temp =38 ;
					switch (i) {
					case 0:{
						temp=38;
						}
						break;
					case 1:{
						temp=39;
						}
						break;
					case 2:{
						temp=40;
						}
						break;
					case 3:{
						temp=41;
						}
						break;	
					}
					EquipSlots.itemCounts[temp]=1;
					System.out.println("PropState.propnum["+temp+"] =============== "
							+ EquipSlots.itemCounts[temp]);
				}
			 }
			 for(int i=0;i<EquipSlots.equippedIds.length;i++) {
				 EquipSlots.equippedIds[i]=stream.readInt();
				 // A slot 0 id other than -1 sets accouterId to the id minus 36, so 38 gives 2,
				 // and then reloads the hero image.
				 if (i  == 0) {
					if (EquipSlots.equippedIds[i] != -1) {
						Global.isreplace = 1;
						Global.accouterId = EquipSlots.equippedIds[i] - 36;
						Global.resetAccouterImage();
					}
				}
			 }
			 for(int i=0;i<Global.ismapopen.length;i++){
				 Global.ismapopen[i]=stream.readInt();
			 }
			 Global.curmap=stream.readInt();
			 Global.walkHero.hp[0]=stream.readInt();
			 Global.walkHero.hp[1]=stream.readInt();
			 Global.walkHero.mana[0]=stream.readInt();
			 Global.walkHero.mana[1]=stream.readInt();
			 Global.walkHero.baseAttack=stream.readInt();
			 Global.walkHero.baseSpeed=stream.readInt();
			 Global.walkHero.baseHp=stream.readInt();
			 Global.walkHero.baseMp=stream.readInt();
			 Global.walkHero.baseAccuracy=stream.readInt();
			 Global.walkHero.baseEvasion=stream.readInt();
			 // Skill levels are stored as ints and cut to a byte on load.
			 for(int i=0;i<Global.skilllevel.length;i++){
				 Global.skilllevel[i]=(byte)stream.readInt();
			 }
			 Global.walkHero.hpPercent=stream.readInt();
			 Global.walkHero.mpPercent=stream.readInt();
			 Global.walkHero.accuracySkillBonus=stream.readInt();
			 Global.walkHero.evasionSkillBonus=stream.readInt();
			 // Cooling times are stored column by column: the first four ints fill [0..3][0] and
			 // the next four fill [0..3][1].
			 Global.coolingtime[0][0]=stream.readInt();
			 Global.coolingtime[1][0]=stream.readInt();
			 Global.coolingtime[2][0]=stream.readInt();
			 Global.coolingtime[3][0]=stream.readInt();
			 Global.coolingtime[0][1]=stream.readInt();
			 Global.coolingtime[1][1]=stream.readInt();
			 Global.coolingtime[2][1]=stream.readInt();
			 Global.coolingtime[3][1]=stream.readInt();
			 Global.isSkillbegan[0]=stream.readBoolean();
			 Global.isSkillbegan[1]=stream.readBoolean();
			 Global.isSkillbegan[2]=stream.readBoolean();
			 Global.isSkillbegan[3]=stream.readBoolean();
			 
			 // Constants are stored as a count followed by name and value pairs. The table is
			 // cleared first, so any constant missing from the record is gone after loading.
			 int size = stream.readInt();
	    	 Global.sconst.clear();
	    	for(int i=0;i<size;i++){
	    		String cname = stream.readUTF();
	    		int cvalue = stream.readInt();
	    		StatValue sv = new StatValue(cname,cvalue);
	    		Global.sconst.put(cname, sv);
	    	}
	    	
	    	// One boolean per box, in boxList order.
	    	for(int i=0;i<Global.boxList.length;i++){
	    		Global.boxList[i].setOpen(stream.readBoolean());
	    	}
	    	// Each registered Saveable reads its own block in registration order, after all the
	    	// fixed fields.
	    	for (int i=0; i<manager.saveables.size(); i++) {
	    		((Saveable)(manager.saveables.elementAt(i))).load(stream);
	    	}
	    	stream.close();

	    } catch(IOException e){
	          Log2.logException(e);
	          game.setCurrSys(game.cover,-1,true,true,true);
	          return false;
	    }
	    // The last slot, maxRMSLoc - 1, opens the mapinfo system. Every other slot returns to mm.
	    if(saveslot==Global.maxRMSLoc-1){
	    	game.setCurrSys(game.mapinfo,-1,true,true,false);
	    }else{
	    	if(game.mm.equals(game.lastSubSys)){
	    		game.setCurrSys(game.mm,-1,false,false,false);    		
	    	}else{
	    	    game.setCurrSys(game.mm,-1,false,false,false);
	    	}
	    }
	    return true;
	}
	
	public static void moveFocus(SimpleGame game, int x, int y) {
		// Because + binds tighter than >>, the half-width is (scrWidth + view offset) >> 1. The
		// result is the offset from the current camera that would centre the point. With scrWidth
		// 240, offset 0, camX 100 and x 300: 300 - 120 - 100 = 80.
		Global.focusMoveX = x - (Global.scrWidth + TileMap.getViewOffsetX() >> 1) - game.mm.mapController.camX;
		Global.focusMoveY = y - (Global.scrHeight + TileMap.getViewOffsetY() >> 1) - game.mm.mapController.camY;
	}
	
	public static void addEnemy(final PathFinder pf, final MapScene controller, int npcId,int x,int y,
			TileMap mapData) {

			Enemy enemy=null;

			// Enemy stats come from Global.getEnemy(npcId), and the enemy targets the controller's
			// main hero.
			ItemInfo itemInfo = Global.getEnemy(npcId);

			enemy = new Enemy(controller, npcId, pf, controller.getMainHero(), mapData, itemInfo);

			enemy.setPosition(x, y);
			controller.mapController.sprites.add(enemy);
			// Marks the sprite list for re-sorting after the new sprite is added.
			controller.mapController.resortNeeded=true;
			
	}
	
	public static void addScriptEvent(TileMap map, int x, int y, int w, int h,
			int eventType,boolean persistent,String scriptName,int npcId,boolean continuous){

		// The script is loaded for the NPC found by id before the event that runs it is created.
		Npc npc=map.sprites.getById(npcId);
		ScriptParser.loadScript(scriptName, npc, continuous);
		
		if(Sys.ENABLE_LOG)System.out.println("find role "+npc.spriteKey);
		
		ScriptEvent event=new ScriptEvent(persistent, npc);
		event.script=scriptName;
		event.area=new Rect(x, y, w, h);
		// The continuous flag is passed both to the script load and to setConsumed.
		event.setConsumed(continuous);
		event.stype=eventType;
		
		map.objs.addElement(event);
	}
	
	
	public static void showTextBox(final ScriptState state, final int id, String data) {
			// textBoxNPC is stored even for a negative id, but text is prepared only when id is 0
			// or more. The box is activated either way, drawNum restarts at 0, and key states are
			// cleared.
			Global.textBoxNPC=id;
			if(id>=0){
				if(Global.npcList[id].name.equals("")){
					
				}
				showText(state,data,SimpleGame.txtW);
			}
			Global.isTextBoxActive=true;
			SimpleGame.drawNum=0;
			Global.resetAllKeyState();			
	}
	
	// Color marker characters are removed from the text and their positions recorded
	public static void showText(final ScriptState state, String data, int lineWidth){
		// Variables are substituted first, so colour markers coming from variable values are
		// stripped as well.
		data=replaceVars(state,data);
		// A first pass counts the markers so that both colour arrays can be sized exactly.
		int c=0;
		for(int i=0;i<data.length();i++)
		{

			if(ColorTable.indexOfKey(data.charAt(i))!=-1)
			{
				c++;
			}

		}
		Global.colorArray=new int[c];
		Global.colorLoc=new int[c];
		StringBuffer backup=new StringBuffer();
		int move=0;
		for(int i=0;i<data.length();i++)
		{
			char ch=data.charAt(i);
			int c1=ColorTable.indexOfKey(ch);
			if(c1!=-1)
			{
				Global.colorArray[move]=ColorTable.colors[c1];
				// The location is the marker's index in the stripped text. A marker at index 1
				// gets location 1, the index the next character takes. A second marker at index 4
				// gets 4 - 1 = 3.
				Global.colorLoc[move]=i-move;
				move++;
				continue;
			}
			backup.append(ch);
		}
		// The stripped text is wrapped to lineWidth with Sys.font, and the lines are stored in
		// Global.textMsg.
		Global.textMsg=Utils.wrapTextByFont(Sys.font,backup.toString(),lineWidth);
		for(int i=0;i<Global.textMsg.length;i++)
		{
			if(Sys.ENABLE_LOG)System.out.println(Global.textMsg[i]);
		}
	}

	public static void showChoice(final ScriptState state, String p, String a, String b) {
		// The prompt goes through showText, so it gets variable substitution and colours. The two
		// options are stored as given.
		showText(state,p,SimpleGame.txtW);
		Global.choiceSelect1 = a;
		Global.choiceSelect2 = b;
		// The choice box draws and counts Global.choiceinfo.
		Global.choiceinfo = new String[] { a, b };

		Global.isChoiceActive=true;
		SimpleGame.drawNum=0;
	}

	public static void addNotify(String message, boolean flag) {
		// The popup is appended to the Global.notify queue.
		Global.notify.addElement(new TextPopup(message, flag));
	}

	// Replaces every [name] in the text with the value of that variable
	public static String replaceVars(final ScriptState state, String data) {
		// Text without '[' is returned unchanged. For "[a] and [b]": ']' at 2 appends a's value,
		// '[' at 8 appends " and ", ']' at 10 appends b's value, and the tail after the last ']'
		// is empty.
		int lastClose = 0;
		if (data.indexOf('[') != -1) {
			StringBuffer buffer = new StringBuffer();
			int open = data.indexOf('[');
			buffer.append(data.substring(0, open));
			for (int i = open + 1; i < data.length(); i++) {
				if (data.charAt(i) == ']') {
					// The name goes through findVarInState, so constants, global variables and
					// local variables are searched, but items are not.
					buffer.append(findVarInState(state, data.substring(open + 1, i)).getValue());
					lastClose = i;
				}
				if (data.charAt(i) == '[') {
					buffer.append(data.substring(lastClose + 1, i));
					open = i;
				}
			}
			data = buffer.append(data.substring(data.lastIndexOf(']') + 1)).toString();
			return data;
		}
		return data;
	}
}
