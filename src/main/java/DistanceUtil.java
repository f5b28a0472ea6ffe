public final class DistanceUtil {

	/**
	 * The distance between two points, rounded down: (0,0) to (3,4) gives 5.
	 */
	public static int distance(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	public static int abs(int n) {
		return n < 0 ? -n : n;
	}
}
