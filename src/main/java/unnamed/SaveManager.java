/*
 * Keeps one int, the game's highScore, in record 1 of a named RMS record store. The constructor
 * calls load at once, so highScore is filled from storage whenever a stored value exists. save
 * serialises the score through a DataOutputStream and writes it back to the same record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SaveManager {
	private Level game;
	private int progress = 0;

	static {
		String[][] prompts = {
				{ "是否保存游戏并退出？", "是", "否" },
				{ "将会删除已有记录", "断续", "返回" } };
	}

	public SaveManager(Level game) {
		this.game = game;
		load();
	}

	public final boolean save() {
		System.out.println("<saveAll>");
		// debugStep records how far the save got, and it is printed if an exception occurs.
		int debugStep = 0;
		boolean saved;
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			debugStep = 11;
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			debugStep = 1;
			// A negative highScore writes nothing, so an empty record is stored and load then fails
			// on readInt.
			if (0 <= game.highScore) {
				dataStream.writeInt(game.highScore);
			}

			byte[] data = byteStream.toByteArray();
			byteStream.close();
			dataStream.close();
			RecordStore store = RecordStore.openRecordStore("Panda", true);
			try {
				// A fresh store receives its first record with id 1. Later saves overwrite that
				// record instead of adding new ones.
				if (store.getNumRecords() == 0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
			} finally {
				// Closing in finally releases the store even when the write throws; the outer
				// catch then returns false.
				store.closeRecordStore();
			}
			saved = true;
		} catch (Exception e) {
			System.out.println("saveAll err--------" + e + ",debug=" + debugStep);
			saved = false;
		}

		return saved;
	}

	public final boolean load() {
		System.out.println("<readAll>");
		int debugStep = 0;
		try {
			RecordStore store;
			try {
				// Opening with false never creates the store, so before any save the method
				// returns false and highScore keeps its value.
				store = RecordStore.openRecordStore("Panda", false);
			} catch (RecordStoreNotFoundException e) {
				System.out.println("NO Panda recordstore!!");
				return false;
			} catch (Exception e) {
				return false;
			}

			// Reads only record 1; any failure, including a short record, makes load return false
			// and leaves highScore as it was.
			ByteArrayInputStream byteStream;
			try {
				byteStream = new ByteArrayInputStream(store.getRecord(1));
			} finally {
				// getRecord has already returned the bytes, so the store can be closed before the
				// int is decoded.
				store.closeRecordStore();
			}
			DataInputStream dataStream = new DataInputStream(byteStream);
			debugStep = 1;
			game.highScore = dataStream.readInt();
			debugStep = 6;
			byteStream.close();
			dataStream.close();
			return true;
		} catch (Exception e) {
			System.err.println("readAll err: " + e + " debug=" + debugStep);
			return false;
		}
	}
}
