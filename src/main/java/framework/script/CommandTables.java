package framework.script;

public interface CommandTables {
    /**
     * The same command number indexes all three tables, so a new command needs an entry at the
     * same index in each array, and each array's length must grow with it.
     */
    public static int[] initIntArgCounts() {
        int[] arr = new int[81];
        for(int i=0; i< arr.length; i++)
            arr[i] = 0;
        // Commands with a count of 0 are never assigned here, so they keep the default. A few
        // commands hold -1 instead of a count, so readers must not use every entry as a
        // non-negative length.
        arr[0] = 1;  //DefConst
        arr[1] = 2;  //JME
        arr[2] = 2;  //JMB
        arr[3] = 2;  //JMS
        arr[4] = 0;  //Const
        arr[5] = 3;  //SetPos
        arr[6] = 3;  //MoveChar
        arr[7] = 2;  //SetCharDir
        arr[8] = 3;  //SetCharLoc
        arr[9] = 2;  //ShowTextBox
        arr[10] = 0; //HideTextBox
        arr[11] = 0; //ShowStoryScreen
        arr[12] = 0; //HideStoryScreen
        arr[13] = 1; //Pause
        arr[14] = 1; //Goto
        arr[15] = 0; //ShowList
        arr[16] = 0; //HideList
        arr[17] = 0; //ShowChoice
        arr[18] = 0; //HideChoice
        arr[19] = -1; //ScanInput
        arr[20] = 1; //PutMission
        arr[21] = 1; //FinishMission
        arr[22] = 1; //SetGameState
        arr[23] = 3; //LoadEnemy
        arr[24] = 8; //LoadEvent
        arr[25] = 0; //Empty
        arr[26] = 2; //MoveFocus
        arr[27] = 2; //LoadMap
        arr[28] = 2; //SetNpcStatus
        arr[29] = 3; //ChangeAttribute
        arr[30] = 2; //Random
        arr[31] = 1; //AddTeamate
        arr[32] = 1; //RemoveTeamate
        arr[33] = 1; //SaveGame
        arr[34] = 1; //LoadGame
        arr[35] = 1; //ShowInfo
        arr[36] = 0; //HideInfo
        arr[37] = -1; //Shop
        arr[38] = 6; //PLayAnimation
        arr[39] = 3; //SetBlockVisible
        arr[40] = 1; //PlaySound
        arr[41] = 0; //StopSound
        arr[42] = 2; //SetNpcVisible
        arr[43] = 1; //SetFocusNpc
        arr[44] = 2; //SetNpcEmo
        arr[45] = 1; //PressKey
        arr[46] = 3; //WalkNpc
        arr[47] = 1; //DropMission
        arr[48] = 1; //SwitchHero
        arr[49] = 1; //SetMultiCmd
        arr[50] = 3; //SetWeather
        arr[51] = 0; //Trailer
        arr[52] = 0; //Break
        arr[53] = 2; //SetNpcAI
        arr[54] = 0; //GameFinish
        arr[55] = -1; //Revive
        arr[56] = 0; //GameOver
        arr[57] = 11; // AddBullet
        arr[58] = 1;  // BlackScreen
        arr[59] = 5;  // PlayUIAnim
        arr[60] = 1; //DefInt
        arr[61] = 0; //Push
        arr[62] = 0; //Pop
        arr[63] = 0; //Return
        arr[64] = 1; //GetOwnerAttr
        arr[65] = 1; //GetHeroAttr
        arr[66] = 0; //IntoMethod
        arr[67] = 0; //ReleaseConst
        arr[68] = 2; //Shock
        arr[69] = 1; //Splush
        arr[70] = 1; //ShutDownMap
        arr[71] = -1; //ExtendCmd
        arr[72] = 4; //SetSceneRect
        arr[73] = 2; //JMNE
        arr[74] = 0; //StopUIAnim
        arr[75] = 2; //SetCameraLoc
        arr[76] = 2; //JMNS
        arr[77] = 2; //JMNB
        arr[78] = 0; //LoadMonitorScript
        arr[79] = 1; //LockHero
        arr[80] = 3; //NpcPlayAction
        return arr;
    }

    /**
     * The final modifier fixes only the array reference. The entries can still be written by any
     * caller.
     */
    public final static int[] intArgCounts = initIntArgCounts();

	/**
	 * Entries that are not assigned stay 0. The other values used here are -1, 1, 2 and 3.
	 */
	public static int[] initStringArgCounts(){
		int[] arr = new int[81];
        for(int i=0; i< arr.length; i++)
            arr[i] = 0;
		
		arr[0] = 1;//DefConst
		arr[1] = 1;//JME
		arr[2] = 1;//JMB
		arr[3] = 1;//JMS
		arr[4] = -1;//Const
		
		arr[9] = 1;//ShowTextBox
		
		arr[11] = 2;//ShowStoryScreen
		
		arr[15] = -1;//ShowList
		arr[17] = 3;//ShowChoice
		
		arr[24] = 1;//LoadEvent
		arr[27] = 1;//LoadMap
		
		arr[30] = 1;//Random
		
		arr[35] = 1;//ShowInfo
		
		arr[38] = 1;//PLayAnimation
		
		arr[40] = 1;//PlaySound

		arr[51] = 1;//Trailer
		arr[57] = 1;//AddBullet
		
		arr[59] = 2;//PlayUIAnim
		
		arr[60] = 1;//DefInt
		arr[61] = 1;//Push
		arr[62] = 1;//Pop
		arr[64] = 1;//GetOwnerAttr
		
		arr[65] = 1;//GetHeroAttr
		
		arr[67] = 1;//ReleaseConst
		arr[69] = 2;//Splush
		arr[71] = -1;//ExtendCmd
		arr[73] = 1;//JMNE
		arr[74] = 1;//StopUIAnim
		arr[76] = 1;//JMNS
		arr[77] = 1;//JMNB
		arr[78] = 1;//LoadMonitorScript
		

		return arr;
	}
	
	public final static int[] stringArgCounts = initStringArgCounts();
	
	/**
	 * Every one of the 81 slots is named below. The empty-string fill only covers a slot left
	 * unassigned.
	 */
	public static String[] initKeys(){
		String[] keys = new String[81];
		
        for(int i=0; i< keys.length; i++)
        	keys[i] = "";
        
		keys[0] = "DefConst";
		keys[1] = "JME";
		keys[2] = "JMB";
		keys[3] = "JMS";
		keys[4] = "Const";
		keys[5] = "SetPos";
		keys[6] = "MoveChar";
		keys[7] = "SetCharDir";
		keys[8] = "SetCharLoc";
		keys[9] = "ShowTextBox";
		keys[10] = "HideTextBox";
		keys[11] = "ShowStoryScreen";
		keys[12] = "HideStoryScreen";
		keys[13] = "Pause";
		keys[14] = "Goto";
		keys[15] = "ShowList";
		keys[16] = "HideList";
		keys[17] = "ShowChoice";
		keys[18] = "HideChoice";
		keys[19] = "ScanInput";
		keys[20] = "PutMission";
		keys[21] = "FinishMission";
		keys[22] = "SetGameState";
		keys[23] = "LoadEnemy";
		keys[24] = "LoadEvent";
		keys[25] = "Empty";
		keys[26] = "MoveFocus";
		keys[27] = "LoadMap";
		keys[28] = "SetNpcStatus";
		keys[29] = "ChangeAttribute";
		keys[30] = "Random";
		keys[31] = "AddTeamate";
		keys[32] = "RemoveTeamate";
		keys[33] = "SaveGame";
		keys[34] = "LoadGame";
		keys[35] = "ShowInfo";
		keys[36] = "HideInfo";
		keys[37] = "Shop";
		keys[38] = "PLayAnimation";
		keys[39] = "SetBlockVisible";
		keys[40] = "PlaySound";
		keys[41] = "StopSound";
		keys[42] = "SetNpcVisible";
		keys[43] = "SetFocusNpc";
		keys[44] = "SetNpcEmo";
		keys[45] = "PressKey";
		keys[46] = "WalkNpc";
		keys[47] = "DropMission";
		keys[48] = "SwitchHero";
		keys[49] = "SetMultiCmd";
		keys[50] = "SetWeather";
		keys[51] = "Trailer";
		keys[52] = "Break";
		keys[53] = "SetNpcAI";
		keys[54] = "GameFinish";
		keys[55] = "Revive";
		keys[56] = "GameOver";
		keys[57] = "AddBullet";
		keys[58] = "BlackScreen";
		keys[59] = "PlayUIAnim";
		keys[60] = "DefInt";
		keys[61] = "Push";
		keys[62] = "Pop";
		keys[63] = "Return";
		keys[64] = "GetOwnerAttr";
		keys[65] = "GetHeroAttr";
		keys[66] = "IntoMethod";
		keys[67] = "ReleaseConst";
		keys[68] = "Shock";
		keys[69] = "Splush";
		keys[70] = "ShutDownMap";
		keys[71] = "ExtendCmd";
		keys[72] = "SetSceneRect";
		keys[73] = "JMNE";
		keys[74] = "StopUIAnim";
		keys[75] = "SetCameraLoc";
		keys[76] = "JMNS";
		keys[77] = "JMNB";
		keys[78] = "LoadMonitorScript";
		keys[79] = "LockHero";
		keys[80] = "NpcPlayAction";
		return keys;
	}
	
	/**
	 * A name's index here is its command number in intArgCounts and stringArgCounts. Spellings must stay
	 * exactly as written for all three tables to line up.
	 */
	public final static String[] commandNames = initKeys();
}
