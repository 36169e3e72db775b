import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the game's data files from their readable sources. Run from the project folder:
 * java tools/MakeData.java
 *
 * tools/labels_en.txt gives src/main/resources/labels_en.dat: an int count, then the texts as
 * readUTF strings.
 *
 * tools/levels/level_NN.txt gives src/main/resources/level_NN.dat in LevelLoader's order: the
 * tile grid, the lines, the trigger grid, the decoration grid, the spawn grid and the line
 * types. A source holds:
 *   tiles COLS ROWS          the grid of 12-pixel tiles, all 0 (the tile art is missing)
 *   line TYPE X,Y X,Y ...    a line of x,y points; TYPE goes to the line types
 *   trigger X Y              a point where the player starts a ride
 *   deco X Y IMAGE           a decoration, IMAGE 1-based in LevelLoader.objectSpriteNames
 *   spawn X Y TYPE           a world object of GameWorld.createEntity
 * Positions are at 24 pixels a tile; the game halves them on load. A # starts a comment.
 */
public class MakeData {

	/**
	 * The label file always holds 252 texts. Numbers missing from the source stay empty, and a
	 * number of 252 or more throws.
	 */
	public static final int labelCount = 252;

	public static void main(String[] args) throws IOException {
		writeLabels("tools/labels_en.txt", "src/main/resources/labels_en.dat");
		for (int level = 0; level < 15; level++) {
			// Level names are padded to two digits, as in level_07.
			String name = "level_" + (level < 10 ? "0" : "") + level;
			writeLevel("tools/levels/" + name + ".txt", "src/main/resources/" + name + ".dat");
		}
	}

	static List<String[]> read(String path) throws IOException {
		List<String[]> rows = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new FileReader(path))) {
			for (String line; (line = in.readLine()) != null; ) {
				// In level sources a # anywhere cuts off the rest of the line.
				int comment = line.indexOf('#');
				if (comment >= 0) line = line.substring(0, comment);
				line = line.trim();
				if (!line.isEmpty()) rows.add(line.split("\\s+"));
			}
		}
		return rows;
	}

	static void writeLabels(String source, String target) throws IOException {
		String[] texts = new String[labelCount];
		java.util.Arrays.fill(texts, "");
		try (BufferedReader in = new BufferedReader(new FileReader(source))) {
			for (String line; (line = in.readLine()) != null; ) {
				// Only a leading # is a comment here, so label texts may contain #.
				if (line.startsWith("#") || line.trim().isEmpty()) continue;
				int space = line.indexOf(' ');
				// The number before the first space picks the slot, and the text after it is kept
				// with its spaces. A repeated number overwrites the earlier text, and a line with
				// no space throws.
				texts[Integer.parseInt(line.substring(0, space))] = line.substring(space + 1);
			}
		}
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(target))) {
			out.writeInt(labelCount);
			for (String text : texts) out.writeUTF(text);
		}
	}

	static void writeLevel(String source, String target) throws IOException {
		int cols = 0, rows = 0;
		List<short[]> lines = new ArrayList<>();
		List<Short> lineTypes = new ArrayList<>();
		List<short[]> triggers = new ArrayList<>();
		List<short[]> decorations = new ArrayList<>();
		List<short[]> spawns = new ArrayList<>();
		for (String[] row : read(source)) {
			switch (row[0]) {
				case "tiles":
					cols = Integer.parseInt(row[1]);
					rows = Integer.parseInt(row[2]);
					break;
				case "line":
					lineTypes.add(Short.parseShort(row[1]));
					short[] points = new short[(row.length - 2) * 2];
					for (int i = 2; i < row.length; i++) {
						String[] xy = row[i].split(",");
						points[(i - 2) * 2] = Short.parseShort(xy[0]);
						points[(i - 2) * 2 + 1] = Short.parseShort(xy[1]);
					}
					lines.add(points);
					break;
				case "trigger":
					triggers.add(numbers(row));
					break;
				case "deco":
					decorations.add(numbers(row));
					break;
				case "spawn":
					spawns.add(numbers(row));
					break;
				default:
					// An unknown keyword fails the whole run.
					throw new IOException(source + ": unknown row " + row[0]);
			}
		}
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(target))) {
			out.writeShort(cols);
			out.writeShort(rows);
			// Without a tiles row the grid is 0 by 0.
			for (int i = 0; i < cols * rows; i++) out.writeShort(0);
			out.writeShort(lines.size());
			for (short[] points : lines) {
				// The count written is of shorts, twice the number of points.
				out.writeShort(points.length);
				for (short value : points) out.writeShort(value);
			}
			// Triggers take two values and the others three. Extra values are dropped, and too few
			// throw.
			writeGrid(out, triggers, 2);
			writeGrid(out, decorations, 3);
			writeGrid(out, spawns, 3);
			out.writeShort(lineTypes.size());
			// The types follow in the same order as the lines above.
			for (short type : lineTypes) out.writeShort(type);
		}
	}

	/**
	 * Every field after the keyword is read as a short. A value outside -32768 to 32767 throws.
	 */
	static short[] numbers(String[] row) {
		short[] values = new short[row.length - 1];
		for (int i = 1; i < row.length; i++) values[i - 1] = Short.parseShort(row[i]);
		return values;
	}

	/**
	 * The column count, then the row count, then the values row by row.
	 */
	static void writeGrid(DataOutputStream out, List<short[]> rows, int cols) throws IOException {
		out.writeShort(cols);
		out.writeShort(rows.size());
		for (short[] row : rows) {
			for (int i = 0; i < cols; i++) out.writeShort(row[i]);
		}
	}
}
