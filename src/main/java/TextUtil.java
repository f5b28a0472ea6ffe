/*
 * Loads text resources through a per-path cache and takes the content of simple tag pairs. It also
 * splits text into string arrays, int arrays, key-value tables and run-length byte maps. Each
 * decoded file stays in the shared cache until removeFromCache drops it, and the parsing helpers
 * build on split.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class TextUtil {
    public static ResourceCache cache = new ResourceCache();
	public TextUtil() {
	}
	
	public static void removeFromCache(String path){
		cache.remove(path);
	}

	public static String loadTextFile(String path, int length, String tag) {
		String text = null;
		InputStream dis = null;
		if(cache.get(path)!=null){
			text = (String)cache.get(path);
		}else{
			try{
				dis = new DataInputStream(TextUtil.class.getResourceAsStream(path));
				// The buffer is exactly length bytes, so a shorter file leaves zero bytes at the
				// end; these decode as control characters that the final trim removes.
				byte[] data = new byte[length];
				int n = 0, r;
				while (n < length && (r = dis.read(data, n, length - n)) > 0)
					n += r;
				dis.close();
				//可以指定为UTF-8
				text = new String(data,"UTF-8");
				cache.put(path,text);
				System.out.println("load file:"+path);
			}catch(Exception e){
				System.out.println("load file:"+path+" error!");
				return "";
			}
		}
		if(tag==null||"".equals(tag)) return text.trim();
		else return extractTag(text,tag);
	}
	
	public static String extractTag(String text,String tag){
		if(text==null||"".equals(text)) return "";
		String result = "";
		try{
			int indexStart = -1;
			int indexEnd = -1;
			indexStart = text.indexOf("<"+tag+">");
			if(indexStart==-1) return "";
			// The '>' found here ends the opening tag, so content starts one character later; "<a>
			// x </a>" with tag "a" gives "x". Only the first pair counts.
			indexStart = text.indexOf(">",indexStart+1);
			indexEnd = text.indexOf("</"+tag+">",indexStart+1);
			if(indexEnd==-1) return "";
			result = text.substring(indexStart+1,indexEnd);
		}catch(Exception e){
			System.out.println("error tag: "+tag);
		}
		return result.trim();
	}

	public static Hashtable parseProperties(String propline) {
		Hashtable propset = new Hashtable();
		String[] propLines = TextUtil.split(propline, '\n');
		for (int i = 0; i < propLines.length; i++) {
			// Lines of two characters or fewer after trimming are skipped; longer ones need a
			// colon or propItem[1] throws, and text after a second colon is dropped.
			if (propLines[i].trim().length() <= 2)
				continue;
			String[] propItem = TextUtil
					.split(propLines[i].trim(), ':');
			propset.put(propItem[0], propItem[1]);
		}
		return propset;
	}

	public static byte[][] parseByteMap(String map, int x, int y) {
		byte[][] mapData = new byte[x][y];
		int indexI = 0;
		int indexJ = 0;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < map.length(); i++) {
			char c = map.charAt(i);
			// An entry ends at a comma or at the last character, which is kept; "v*n" writes n
			// copies of v, and a plain number writes one.
			if (c != ',' && i != map.length() - 1) {
				sb.append(c);
				continue;
			}
			if (c != ',')
				sb.append(c);
			String[] ss = TextUtil.split(sb.toString(), '*');
			if (ss.length >= 2) {
				byte b = Byte.parseByte(ss[0]);
				int times = Integer.parseInt(ss[1]);
				int j = 0;
				// Fills along the second index, then the next row. "1*3,2" with x 2 and y 2 gives
				// [0][0]=1, [0][1]=1, [1][0]=1, [1][1]=2. Runs stop at the array's end.
				while (j < times && indexI < x && indexJ < y) {
					mapData[indexI][indexJ] = b;
					j++;
					indexJ++;
					if (indexJ >= y) {
						indexI++;
						indexJ = 0;
					}
				}
			} else {
				mapData[indexI][indexJ] = Byte.parseByte(ss[0]);
				indexJ++;
				if (indexJ >= y) {
					indexI++;
					indexJ = 0;
				}
			}
			sb.setLength(0);
		}
		return mapData;
	}
	
	public static String[] split(String text, char c) {
		if (text == null || "".equals(text))
			return null;
		Vector v = new Vector();
		String s = "";
		for (int i = 0; i < text.length(); i++) {
			char tc = text.charAt(i);
			if (tc == c) {
				v.addElement(s);
				s = "";
			} else {
				s += tc;
			}
		}
		// A trailing separator leaves a final empty string: "a:b:" gives "a", "b", "".
		v.addElement(s.trim());
		String[] result = new String[v.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((String) v.elementAt(i)).trim();
		}
		return result;
	}
	
	public static int[] splitToInts(String str, char c){
		if (str == null || "".equals(str))
			return null;
		Vector v = new Vector();
		String s = "";
		for (int k = 0; k < str.length(); k++) {
			char tc = str.charAt(k);
			if (tc == c) {
				v.addElement(s);
				s = "";
			} else {
				s += tc;
			}
		}
		// unlike split, the parts are not trimmed here
		v.addElement(s);
		int[] i = new int[v.size()];
		for(int j=0;j<i.length;j++){
			// Spaces or empty parts throw NumberFormatException, e.g. "1, 2" or "1,,2".
			i[j] = Integer.parseInt((String) v.elementAt(j));
		}
		return i;	
	}
}
