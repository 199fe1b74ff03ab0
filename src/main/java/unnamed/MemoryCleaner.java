package unnamed;

public final class MemoryCleaner implements Runnable {
	public static boolean running;
	public static int targetState;
	private GameScreen owner;

	public MemoryCleaner(GameScreen screen) {
		this.owner = screen;
	}

	/**
	 * Only target state 4 does work; any other state just clears the running flag. The flag stays
	 * set if an exception occurs.
	 */
	public final void run() {
		try {
			switch (targetState) {
			case 4:
				System.gc();
				GameScreen.refreshWorld();
				this.owner.loadGameImages();
				System.gc();
				System.gc();
				break;
			default:
				break;
			}

			running = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
