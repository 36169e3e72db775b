/*
 * Loads a level's binary data file into tile, line, trigger, decoration and spawn grids plus a
 * line-type list, picks the level's title, music and tileset, and rescales positions when the
 * camera tile size differs from the default. The static levelNumber it sets is read across the
 * game, including by Hud to choose icons. runLevelStart is the setup hook for a level start, and
 * updateLevel is the per-frame hook that checks each level's goal and calls
 * Clock.instance.completeLevel once it is met. unloadLevel drops the grids and needs a prior
 * successful load.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LevelLoader {

	/**
	 * One row per level of Config.strings indices read by getLevelString; a negative entry marks a
	 * string left out on purpose, and an empty row gives no info strings.
	 */
	public static final int[][] infoStringIds = {
		{132,139}, {134}, {136},
		{},{},{},{},{},
		{},{},{},{},{},{},{}
	};

	/**
	 * One row per level: the intro text of each camera marker, by its order; a null entry shows none.
	 */
	public static final String[][] introTexts = {
		// level 0
		{},			
			
		// level 1
		{},
		{Config.strings[185], Config.strings[186], Config.strings[187], Config.strings[188]},
		{Config.strings[189], Config.strings[190], null, Config.strings[191]},
		{Config.strings[192], Config.strings[193], Config.strings[194]},
					
		// level 5
		{Config.strings[195], Config.strings[196], null, null, Config.strings[197]},
		{Config.strings[198], Config.strings[199], null, null, Config.strings[200]},
		{Config.strings[201], Config.strings[202], null, null, null, Config.strings[203]},
		{Config.strings[204], Config.strings[205], Config.strings[206], Config.strings[207], null, Config.strings[208]},
		{Config.strings[209], Config.strings[210], Config.strings[211], null, Config.strings[212]},
		{Config.strings[221], Config.strings[222], Config.strings[223], Config.strings[224]},

		// level 11
		{Config.strings[213], Config.strings[214], null, Config.strings[215]},
		{Config.strings[216], Config.strings[217], Config.strings[218], null,null,null, Config.strings[219]},

		// level 13
		{Config.strings[247], Config.strings[248], Config.strings[249], Config.strings[250], Config.strings[251]},

		// level 14
		{Config.strings[232], Config.strings[233]},
	};
	
	
	public static final String[] tilesetPaths = {
			"/tiles_house1.png",
			"/tiles_attic1.png",
			"/tiles_outside1.png",
			"/tiles_warehouse1.png",
			"/tiles_moon1.png",
			"/tiles_building1.png",
			
		};
		
		/**
		 * Maps a level number to an entry of tilesetPaths; level 9 maps to 5, so it uses
		 * "/tiles_building1.png".
		 */
		public static final int[] tilesetIndex = {
			0,
			0, 0, 
			1, 1,
			2, 3, 3, 2, 5, 2, 4, 4, 4, 4,
			
		};

	/**
	 * Indexed by object type; a null entry means that type has no sprite name, and objectFlags has
	 * one flag per entry.
	 */
	public static final String[] objectSpriteNames = {
			"obj_chair", 
			null,
			null,
			"obj_door_white_closed",
			"obj_door_white_open",
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			"obj_table2",
			"obj_bed",
			"obj_door_green_closed",
			"obj_counter",
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			"gadget_teleport",
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			"obj_number1",
			"obj_number2",
			"obj_number3",
			"obj_number4",
			null,
			"flange",
	};

	public boolean[] objectFlags = new boolean[objectSpriteNames.length];
	
	public short[][] tileLayer;
	public short[][] lineLayer;
	public short[][] decorationLayer;
	public short[][] spawnLayer;
	public short[][] triggerLayer;
	public short[] lineTypes;
	
	
	public String levelTitle;
	public String musicName;

	public int[] currentInfoIds;
	public String tilesetPath;
		
	
	/**
	 * The values are prefixed by their count as a short. If reading fails, the error is printed;
	 * the result is null when the count itself could not be read, otherwise the allocated array
	 * with unread entries left at zero.
	 */
	public short[] readShortArray(DataInputStream in) {
		short[] res = null;
		try {
			short count = in.readShort();
			res = new short[count];
			for (int i = 0; i < count; i++) {
				res[i] = in.readShort();
			}
		}
		catch (Exception ex) {
			System.out.println("readShortArray: EXCEPTION:\n"+ex);
		}
		return res;
	}

	/**
	 * The header gives the column count first, then the row count, followed by rows times cols
	 * values row by row; a header of 3 then 2 yields two rows of three.
	 */
	public short[][] readFixedShortGrid(DataInputStream in) {
		short[][] res = null;
		try {
			short cols = in.readShort();
			short rows = in.readShort();
			res = new short[rows][];
			for (int row = 0; row < rows; row++) {
				res[row] = new short[cols];
				for (int col = 0; col < cols; col++) {
					res[row][col] = in.readShort();
				}
			}
		}
		catch (Exception ex) {
			System.out.println("write2dshortArrayFixed: EXCEPTION:\n"+ex);
		}
		return res;
	}	

	/**
	 * Each row carries its own length before its values, after a leading row count.
	 */
	public short[][] readJaggedShortGrid(DataInputStream in) {	
		short[][] res = null;
		try {
			short rows = in.readShort();
			res = new short[rows][];
			for (int row = 0; row < rows; row++) {
				short cols = in.readShort();
				res[row] = new short[cols];
				for (int col = 0; col < cols; col++) {
					res[row][col] = in.readShort();
				}
			}
		}
		catch (Exception ex) {
			System.out.println("write2dshortArrayFixed: EXCEPTION:\n"+ex);
		}
		return res;
	}	


	
	public static int levelNumber = 0;

	public void loadLevel(int levelNumber) {
		// The static level number is set before the file is opened, so it changes even when the
		// load fails.
		LevelLoader.levelNumber = levelNumber;

		String filePath = "/level_";
		
		// Levels below 10 are zero-padded to two digits: level 7 reads "/level_07.dat" and level
		// 12 reads "/level_12.dat".
		if (LevelLoader.levelNumber < 10) filePath+="0";
		filePath = filePath + LevelLoader.levelNumber+".dat";
		
		InputStream in = null;

		try {

			System.out.println("getting resource as stream.");

			in = getClass().getResourceAsStream(filePath);

			// A missing resource leaves the previous layers, title and music in place.
			if (in == null) {
				System.out.println("LevelLoader: Error reading file: "+filePath);
				return;
			}
		
			// The five grids must be read in the order the file stores them: tile, line,
			// trigger, decoration, spawn; reordering these calls misreads every later layer.
			DataInputStream data = new DataInputStream(in);
			
			// read tile layer
			tileLayer = readFixedShortGrid(data);
			
			// read line layer
			lineLayer = readJaggedShortGrid(data);
			
			// read trigger layer
			triggerLayer = readFixedShortGrid(data);
			
			// read decoration layer
			decorationLayer = readFixedShortGrid(data);
			
			// read spawn layer
			spawnLayer = readFixedShortGrid(data);

			
			// Title and music names sit in Config.strings at fixed offsets plus the level number,
			// so level 3 uses indices 105 and 120.
			levelTitle = Config.strings[102+LevelLoader.levelNumber];
			musicName = Config.strings[117+LevelLoader.levelNumber];
			tilesetPath = tilesetPaths[tilesetIndex[LevelLoader.levelNumber]];
			
			// The line type list comes after the grids in the file, so it has to be read last.
			lineTypes = readShortArray(data);
			
			for (int i = 0; i < lineTypes.length; i++) {
			}
			
			// Scaling must run after every layer is read, because it walks the line, decoration, spawn
			// and trigger grids.
			rescaleLayers();
			
			
			// Uses the parameter, which equals the static levelNumber set at the start.
			currentInfoIds = infoStringIds[levelNumber];
			
		} catch (Exception ex) {

		} finally {

			// The stream is closed whether reading finished, returned early or threw.
			try {
				if (in != null) in.close();
			} catch (IOException ex) {
				System.out.println("EEK - Unable to close file stream.\n" + ex);
			}
		}		
	}
	
	/**
	 * Every layer must be non-null, as after a successful loadLevel; a second call without a new
	 * load throws NullPointerException in the first loop.
	 */
	public void unloadLevel() {
		
		// clean up
		
		
		for (int i = 0; i < tileLayer.length; i++) {
			tileLayer[i] = null;
		}
		tileLayer = null;
		
		for (int i = 0; i < lineLayer.length; i++) {
			lineLayer[i] = null;
		}
		lineLayer = null;

		for (int i = 0; i < triggerLayer.length; i++) {
			triggerLayer[i] = null;
		}
		triggerLayer = null;

		for (int i = 0; i < decorationLayer.length; i++) {
			decorationLayer[i] = null;
		}
		decorationLayer = null;

		for (int i = 0; i < spawnLayer.length; i++) {
			spawnLayer[i] = null;
		}
		spawnLayer = null;
		
		lineTypes = null;
	}
	
	
	/**
	 * Line layer values are all scaled; decoration, spawn and trigger rows scale only their first two
	 * columns. Integer division truncates: with 2/3, a value of 100 becomes 66.
	 */
	public void rescaleLayers() {
		int scaleNum = Camera.tileSize;
		int scaleDen = Camera.defaultTileSize;
		
		// Equal sizes would leave every value unchanged, so the walk is skipped.
		if (scaleNum == scaleDen) return;
		
		
		// lineLayer
		for (int i = 0; i < lineLayer.length; i++) {
			for (int j = 0; j < lineLayer[i].length; j++) {
				lineLayer[i][j] = (short) (lineLayer[i][j] * scaleNum / scaleDen);
			}
		}
		
		
		// decorationLayer
		for (int i = 0; i < decorationLayer.length; i++) {
			// Each row must have at least two columns, or ArrayIndexOutOfBoundsException is
			// thrown.
			decorationLayer[i][0] = (short) (decorationLayer[i][0] * scaleNum / scaleDen);

			decorationLayer[i][1] = (short) (decorationLayer[i][1] * scaleNum / scaleDen);
		}
		
		// spawnLayer
		for (int i = 0; i < spawnLayer.length; i++) {
			spawnLayer[i][0] = (short) (spawnLayer[i][0] * scaleNum / scaleDen);

			spawnLayer[i][1] = (short) (spawnLayer[i][1] * scaleNum / scaleDen);
		}
		
		// triggers
		for (int i = 0; i < triggerLayer.length; i++) {
			triggerLayer[i][0] = (short) (triggerLayer[i][0] * scaleNum / scaleDen);

			triggerLayer[i][1] = (short) (triggerLayer[i][1] * scaleNum / scaleDen);
		}
	
	}
	
	public void runLevelStart() {
		// Levels 2, 3, 8, 11 and 13 complete at once through Clock.instance.completeLevel; level 1
		// caches its puzzle objects, levels 6 and 7 look up the target enemy, and other levels do
		// nothing.
		switch(levelNumber) {
		
			case 1:
				findLevelOneObjects();
				break;
				
			case 2:
				completeLevelTwo();
				break;
				
			case 3:
				completeLevelThree();
				break;

			case 6:
			case 7:
				findTarget();
				break;
				
			case 8:
				completeLevelEight();
				break;
				
			case 11:
				Clock.instance.completeLevel();
				break;

			case 13:
				Clock.instance.completeLevel();
				break;
				
			default:
				break;
		}
		
		
		
	}

	public void completeLevelEight() {
		Clock.instance.completeLevel();
	}
	
	
	public void updateLevel() {
		// Only levels 1, 5, 6, 7 and 9 have a per-frame goal check here.
		switch(levelNumber) {
			case 1:
				updateCountdown();
				break;

			case 5:
				checkSheepCount();
				break;

			case 6:
				updateTargetRoom();
				break;

			case 7:
				updateChaseWithMessage();
				break;

			case 9:
				checkCollectGoal();
				break;
				
			default:
				break;
		}
	}
	
	
	public void checkCollectGoal() {
		// Once the clock reports the level over, the check stops, so completion and its hint fire
		// only once.
		if (Clock.instance.levelOver()) return;
		// Eight crackers, the same target shown by the level 9 HUD counter.
		if (Hud.instance.crackerCount >= 8) {
			Clock.instance.completeLevel();
			Hints.instance.show(Config.strings[182]);
		}
	}
	
	public Lever2 switchLever;
	public Lever  lever;
	public ImageGadget  plate;
	public TickGadget gate;
	
	/**
	 * Caches the four level 1 entities that updateCountdown polls each frame and clears the
	 * countdown. Each cast must match the entity returned; a null from findEntity is stored, and
	 * updateCountdown then throws on its first check.
	 */
	public void findLevelOneObjects() {
		
		// switch 
		switchLever = (Lever2) GameWorld.instance.findEntity(0, 0, 7, -1);
		
		// lever
		lever = (Lever) GameWorld.instance.findEntity(0, 0, 6, -1);
		
		// plate
		plate = (ImageGadget) GameWorld.instance.findEntity(0, 0, 5, -1);
		
		// final gate
		gate = (TickGadget) GameWorld.instance.findEntity(0, 0, 11, -1);
		
		countdown = 0;
		
	}

	/**
	 * Started when the gate becomes ready.
	 */
	public static final int countdownTicks = Config.unit * 10;
	public int countdown;

	/**
	 * Static, so resetAlarm can arm it from anywhere; updateCountdown counts it down and shows its
	 * hint when it reaches zero.
	 */
	public static int alarmTimer = 0;
	public static int alarmDuration = Config.unit * 1;
	public static void resetAlarm() {
		alarmTimer = alarmDuration;
	}
	
	public void updateCountdown() {
		
		if (Clock.instance.levelOver()) return;

		// The countdown runs only after the gate is ready; when it runs out with
		// TickGadget.instance not yet activated, a hint is shown once.
		if (countdown > 0) {
			countdown--;
			if (countdown == 0) {
				if (!TickGadget.instance.activated) {
					Hints.instance.show(Config.strings[180]);
				}
			}
		}

		if (alarmTimer > 0) {
			alarmTimer--;
			if (alarmTimer == 0) {
				// alert
				Hints.instance.show(Config.strings[227]);
			}
		}
		
		// Until the gate is ready, the switch, lever and plate must all be set on the same frame;
		// that frame marks the gate ready and starts the countdown. From then on only gate
		// activation is checked, which completes the level and clears all gadgets.
		if (!gate.ready) {
			
			if (switchLever.activated && lever.pulled && plate.active) {
				gate.ready = true;
				countdown = countdownTicks;
			}
		}
		else {
			if (gate.activated) {
				Clock.instance.completeLevel();
				GadgetManager.instance.clearAll();
			}
		}
		
	}
	
	
	
	
	
	

	public void completeLevelThree() {
		Clock.instance.completeLevel();
	}	
	
	
	public void completeLevelTwo() {
		Clock.instance.completeLevel();
	}	
	
	
	public void checkSheepCount() {

		if (Clock.instance.levelOver()) return;
		
		// Five sheep, the same target the level 5 HUD counter shows.
		if (Counters.sheepCount >= 5) {
			Clock.instance.completeLevel();
			GadgetManager.instance.clearAll();
			Hints.instance.show(Config.strings[100]);
		}
	}

	
	public Enemy target;
	
	public void findTarget() {
		// The cast expects an Enemy; updateTargetRoom and updateChaseWithMessage return early
		// while target is null.
		target = (Enemy) GameWorld.instance.findEntity(0, 0, 23, -1);
		
		if (target == null) {
		}
	}


	/**
	 * Sprites 27 and 28 show only while the player slides. The level completes once the target x
	 * reaches levelWidth plus half the target width.
	 */
	public void updateTargetRoom() {
		
		// Visibility is set before the null and level-over checks, so these sprites keep following
		// the sliding state after the level ends.
		if (PlayerCharacter.instance.sliding) {
			Camera.instance.spriteHidden[27] = false;
			Camera.instance.spriteHidden[28] = false;
		}
		else {
			Camera.instance.spriteHidden[27] = true;
			Camera.instance.spriteHidden[28] = true;
		}
		
		if (target == null) return;
		
		if (Clock.instance.levelOver()) return;
		
		// With levelWidth 1000 and a target 40 wide, the level completes once posX reaches 1020.
		if (target.posX >= (Camera.levelWidth+(target.width/2))) {
			Clock.instance.completeLevel();
			GadgetManager.instance.clearAll();
		}
		
		
	}

	/**
	 * The same exit test as updateTargetRoom, but it toggles sprites 23 to 26 and also shows a
	 * hint on completion.
	 */
	public void updateChaseWithMessage() {
		
		if (PlayerCharacter.instance.sliding) {
			Camera.instance.spriteHidden[23] = false;
			Camera.instance.spriteHidden[24] = false;
			Camera.instance.spriteHidden[25] = false;
			Camera.instance.spriteHidden[26] = false;
		}
		else {
			Camera.instance.spriteHidden[23] = true;
			Camera.instance.spriteHidden[24] = true;
			Camera.instance.spriteHidden[25] = true;
			Camera.instance.spriteHidden[26] = true;			
		}
		
		if (target == null) return;
		
		if (Clock.instance.levelOver()) return;
		
		if (target.posX >= (Camera.levelWidth+(target.width/2))) {
			Clock.instance.completeLevel();
			GadgetManager.instance.clearAll();
			Hints.instance.show(Config.strings[101]);
		}
		
	}
	
	
	
	public static String getLevelString(int id) {
		// Returns null for a level beyond the table, an id beyond the level's row or a negative
		// entry; level 0 with id 1 gives Config.strings[139].
		if (levelNumber >= infoStringIds.length) return null;
		if (id>=infoStringIds[levelNumber].length) {
			return null;
		}
		if (infoStringIds[levelNumber][id]<0) {
			GameUtil.log("infotext: skipping deliberate missing string (-1)");
			return null;
		}
		return Config.strings[infoStringIds[levelNumber][id]];
	}
	
	
}
