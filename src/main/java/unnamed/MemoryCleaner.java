package unnamed;

public final class MemoryCleaner implements Runnable {
	public static boolean running;
	public static int gcStep;
	private GameScreen owner;

	public MemoryCleaner(GameScreen screen) {
		this.owner = screen;
	}

	/**
	 * Only step 4 does work; any other step just clears the running flag. The flag stays set if an
	 * exception occurs.
	 */
	public final void run() {
		try {
			switch (gcStep) {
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
