/*
 * Parses R.java line by line into a map from resource type to field name to number, then walks
 * each subfolder of the res folder to collect "type/name" keys. Keys come from file names in
 * ordinary folders and from regex-matched declarations inside values files. Every R.id name is
 * added to those keys and echoed into ids.xml. Each key is then looked up in the parsed map and
 * emitted with its number, and any miss is counted toward the exit status.
 */
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Build step: pins every resource under the given res folder to its number in the committed R.java.
 * Writes values/public.xml (and values/ids.xml declaring every R.id) into that folder; fails when a
 * resource has a name that R.java lacks. Usage: java tools/PublicIds.java R.java resDir
 */
public class PublicIds {
	public static void main(String[] args) throws IOException {
		Map<String, Map<String, Integer>> r = new TreeMap<>();
		String type = null;
		for (String line : Files.readAllLines(Paths.get(args[0]))) {
			Matcher c = Pattern.compile("static final class (\\w+)").matcher(line);
			Matcher f = Pattern.compile("static final int (\\w+) = (\\d+);").matcher(line);
			// Each constant is filed under the most recently seen nested class name, so the class
			// header must come before its fields.
			if (c.find()) type = c.group(1);
			else if (f.find()) r.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), Integer.parseInt(f.group(2)));
		}
		Path res = Paths.get(args[1]);
		Set<String> defined = new TreeSet<>();
		Pattern value = Pattern.compile("<(string|color|dimen|style|attr|bool|integer|string-array|array)\\s+name=\"([\\w.]+)\"");
		try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res)) {
			for (Path dir : dirs) {
				// Qualifiers are dropped, so drawable-hdpi and drawable both become drawable, and
				// the sorted set merges the repeats.
				String kind = dir.getFileName().toString().split("-")[0];
				try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
					for (Path file : files) {
						String name = file.getFileName().toString();
						if (!kind.equals("values")) {
							// The name is cut at the first dot, so icon.9.png yields
							// drawable/icon.
							defined.add(kind + "/" + name.substring(0, name.indexOf('.')));
							continue;
						}
						Matcher m = value.matcher(new String(Files.readAllBytes(file), "UTF-8"));
						while (m.find()) {
							// string-array entries live in R.array, the same as array.
							String t = m.group(1).equals("string-array") ? "array" : m.group(1);
							defined.add(t + "/" + m.group(2));
						}
					}
				}
			}
		}
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		StringBuilder ids = new StringBuilder(pub);
		for (Map.Entry<String, Integer> id : r.get("id").entrySet()) {
			ids.append("<item type=\"id\" name=\"").append(id.getKey()).append("\"/>\n");
			defined.add("id/" + id.getKey());
		}
		boolean ok = true;
		for (String d : defined) {
			String[] tn = d.split("/");
			// Dotted style names are looked up with underscores, e.g. Theme.Dark as Theme_Dark,
			// but are published dotted.
			Integer id = r.getOrDefault(tn[0], Collections.emptyMap()).get(tn[1].replace('.', '_'));
			if (id == null) {
				System.err.println("not in R.java: R." + tn[0] + "." + tn[1]);
				ok = false;
				continue;
			}
			// The id is padded to eight hex digits, e.g. 2131034112 becomes 0x7f050000.
			pub.append(String.format("<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", tn[0], tn[1], id));
		}
		// Both files are written even after a miss; only the exit code signals failure.
		Files.write(res.resolve("values/public.xml"), (pub + "</resources>\n").getBytes("UTF-8"));
		Files.write(res.resolve("values/ids.xml"), (ids + "</resources>\n").getBytes("UTF-8"));
		System.exit(ok ? 0 : 1);
	}
}
