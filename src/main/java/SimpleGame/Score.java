/*
 * Keeps a five-entry high score table in memory and in a record store named scores, one record per
 * entry holding an int value then a UTF name. The constructor loads the records or, when the store
 * is empty, writes five entries of 0 and Nobody. addHighScore inserts a score in order and
 * rewrites every record, and isHighScore tells whether a score would enter.
 */
package SimpleGame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class Score {

    /**
     * Writes val as exactly four zero-padded decimal digits, e.g. 375 gives 0, 3, 7, 5; buf needs
     * at least four slots.
     */
    public static void toCharArray(int val, char[] buf) {
        buf[0] = (char) ('0' + val / 1000);
        val %= 1000;
        buf[1] = (char) ('0' + val / 100);
        val %= 100;
        buf[2] = (char) ('0' + val / 10);
        buf[3] = (char) ('0' + val % 10);
    }

    public final int MAX_RECORDS = 5;
    public String[] names;
    public int[] values;

    public Score() {
        names = new String[MAX_RECORDS];
        values = new int[MAX_RECORDS];
        RecordStore rs = null;

        // Entries are read from record IDs 1 to 5, the IDs the seeding branch's five addRecord
        // calls get in a new store. An exception ends the load, leaving unread entries as null
        // names and 0 values.
        try {
            rs = RecordStore.openRecordStore("scores", true);
            if (rs.getNumRecords() > 0) {
                for (int i = 0; i < MAX_RECORDS; i++) {
                    byte[] data = rs.getRecord(i + 1);
                    DataInputStream dis = new DataInputStream(
                                new ByteArrayInputStream(data, 0, data.length));
                    values[i] = dis.readInt();
                    names[i] = dis.readUTF();
                    System.out.println(names[i] + "  " + values[i]);
                }
            } else {
                for (int i = 0; i < MAX_RECORDS; i++) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(12);
                    DataOutputStream dos = new DataOutputStream(baos);
                    values[i] = 0;
                    names[i] = "Nobody";
                    dos.writeInt(values[i]);
                    dos.writeUTF(names[i]);
                    dos.flush();
                    dos.close();
                    byte[] data = baos.toByteArray();
                    rs.addRecord(data, 0, data.length);
                }
            }
        } catch (Exception ex) {
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex1) {
                }
            }
        }
    }

    /**
     * addHighScore keeps values in descending order, so this asks whether score ties or beats any
     * entry; a tie with the lowest counts.
     */
    public boolean isHighScore(int score) {
        for (int i = 0; i < MAX_RECORDS; i++) {
            if (score >= values[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts score at the first slot whose value it ties or beats, ahead of older equal scores,
     * shifts later entries down and drops the last: [500, 300, 200, 100, 0] with 300 becomes [500,
     * 300, 300, 200, 100]. All five records are then rewritten in place; a score below every entry
     * changes nothing.
     */
    public void addHighScore(int score, String name) {
        System.out.println("New High Score : " + score);
        for (int i = 0; i < MAX_RECORDS; i++) {
            System.out.println("Database Score " + i + ": " + values[i]);
            if (score >= values[i]) {
                int j;
                for (j = MAX_RECORDS - 1; j > i; j--) {
                    values[j] = values[j - 1];
                    names[j] = names[j - 1];
                }
                values[i] = score;
                names[i] = name;
                RecordStore rs = null;
                try {
                    rs = RecordStore.openRecordStore("scores", true);
                    for (j = 0; j < MAX_RECORDS; j++) {
                        // 12 is only the starting buffer size; longer names make it grow.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream(12);
                        DataOutputStream dos = new DataOutputStream(baos);
                        dos.writeInt(values[j]);
                        dos.writeUTF(names[j]);
                        dos.flush();
                        dos.close();
                        byte[] data = baos.toByteArray();
                        rs.setRecord(j + 1, data, 0, data.length);
                    }
                } catch (Exception ex1) {
                } finally {
                    if (rs != null) {
                        try {
                            rs.closeRecordStore();
                        } catch (Exception ex2) {
                        }
                    }
                }
                return;
            }
        }
    }
}
