/*
 * Keeps player profiles and their game data in MIDP record stores. "index" holds the name list,
 * and each profile has one record in each of "cat" (three category totals), "gen" (ten generation
 * slots) and "pers" (best score), where the record id is the profile position plus one. A shared
 * top-five ranking lives in "rank", a suspended game in "game" and the sound setting in "opt".
 * registerName appends to every per-profile store so the ids stay aligned, and removeEntry shifts
 * records down and rebuilds each store through renumber so the alignment survives a deletion. The
 * methods open a store, read or write whole records through Data streams, and close it again; most
 * catch store errors and report them only as null, false or a status code.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Has no fields; all state lives in the record stores, so the static and instance methods see the
 * same data and each call reads it afresh.
 */
public final class GameStorage {
    
    /**
     * Adds a profile name plus its zeroed per-profile records. Returns 0 on success, -2 when the
     * name is already listed (nothing else is written), or -1 when the index store or a
     * per-profile store cannot be opened or written.
     */
    public static byte registerName(String name) {
        boolean exists;
        // Status starts at success and each failing step overwrites it; the later blocks run only
        // while it is still 0.
        byte status = 0;
        
        RecordStore is = null;
        try {
            is = RecordStore.openRecordStore("index", true);
        } catch (Exception e) {
            status = -1;
        }
        
        if (is != null) {
            exists = false;
            
            try {
                // Record 1 holds the whole name list: one signed count byte followed by one
                // writeUTF string per name. In a store that was just created the record is
                // missing, so getRecord throws and the catch below writes the first list.
                byte[] data = is.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                
                // The count is read as a signed byte, so this format holds at most 127 names.
                int loop = dis.readByte();
                // Stops at the first exact, case-sensitive match.
                for (int i = 0; i < loop && !exists; i++) {
                    String str = dis.readUTF();
                    if (str.equals(name)) {
                        exists = true;
                    }
                }
                dis.close();
                bais.close();
                
                if (!exists) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    // Appending needs no re-encoding: the count byte is bumped in place and the
                    // old bytes are copied ahead of the new UTF string, e.g. count 1 with "A"
                    // becomes count 2 with "A" and "B".
                    data[0] = (byte)(loop + 1);
                    dos.write(data);
                    dos.writeUTF(name);
                    dos.close();
                    baos.close();
                    data = baos.toByteArray();
                    is.setRecord(1, data, 0, data.length);
                } else {
                    status = -2;
                }
            } catch (Exception e) {
                // Reached when record 1 does not exist yet, or when any step above throws. A fresh
                // list with count 1 and this name is added, which takes record id 1 in a new
                // store. Status stays 0, so the per-profile records are still created.
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    // write(int) emits only the low byte, here the count 1.
                    dos.write(1);
                    dos.writeUTF(name);
                    dos.close();
                    baos.close();
                    byte[] data = baos.toByteArray();
                    is.addRecord(data, 0, data.length);
                } catch (Exception f) { }
            } finally {
                // The close sits in finally so it also runs on the duplicate-name path; is is
                // reset so the blocks below reopen their own stores.
                try {
                    is.closeRecordStore();
                } catch (Exception f) { }
                
                is = null;
            }
        }
        
        // Per-profile records are appended, so the new profile's record id in cat, gen and pers is
        // its list position plus one, as long as those stores already hold one record per earlier
        // profile.
        if (status == 0) {
            // Initialize category stats
            try {
                is = RecordStore.openRecordStore("cat", true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                // Three long counters starting at zero; addCategoryStats adds to them in this
                // order.
                dos.writeLong(0L);
                dos.writeLong(0L);
                dos.writeLong(0L);
                dos.close();
                baos.close();
                byte[] data = baos.toByteArray();
                is.addRecord(data, 0, data.length);
                is.closeRecordStore();
                
                // Initialize generation history
                is = RecordStore.openRecordStore("gen", true);
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                // Ten int slots set to -1, the value recordGeneration treats as empty.
                for (int i = 0; i < 10; i++) {
                    dos.writeInt(-1);
                }
                dos.close();
                baos.close();
                data = baos.toByteArray();
                is.addRecord(data, 0, data.length);
            } catch (Exception e) {
                // A failure in either store skips the rest of this block and also the pers record
                // below.
                status = -1;
            } finally {
                try {
                    // Closes the gen store opened last in the try. If an open failed, is is null
                    // or refers to the already closed cat store, and the resulting exception is
                    // ignored.
                    is.closeRecordStore();
                } catch (Exception e) { }
                
                is = null;
            }
        }
        
        // Initialize per-user personal best score record
        if (status == 0) {
            try {
                is = RecordStore.openRecordStore("pers", true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                // The best score starts at 0, so updateBestScore stores the first positive score.
                dos.writeInt(0);
                dos.close();
                baos.close();
                byte[] data = baos.toByteArray();
                is.addRecord(data, 0, data.length);
            } catch (Exception e) {
                status = -1;
            } finally {
                try {
                    is.closeRecordStore();
                } catch (Exception e) { }
                
                is = null;
            }
        }
        
        return status;
    }
    
    /**
     * Replaces the stored best for 0-based profile idx only when score is strictly greater;
     * returns true only if it was replaced. Any store error returns false.
     */
    public static boolean updateBestScore(int idx, int score) {
        boolean updated = false;
        
        RecordStore is = null;
        // Opened without create, so a missing pers store throws and the method returns false.
        try {
            is = RecordStore.openRecordStore("pers", false);
            // Turns the 0-based profile index into its record id in pers; profile 0 is record 1.
            idx++;
            byte[] data = is.getRecord(idx);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int num = dis.readInt();
            dis.close();
            bais.close();
            
            // Strict comparison: with 120 stored, a score of 150 writes 150, while 120 writes
            // nothing.
            if (score > num) {
                updated = true;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(score);
                dos.close();
                baos.close();
                data = baos.toByteArray();
                is.setRecord(idx, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                is.closeRecordStore();
            } catch (Exception e) { }
            
            is = null;
        }
        return updated;
    }
    
    /**
     * Removes the profile at 0-based pos and closes up the gap so later profiles keep their record
     * numbers matching their new list positions. Removing the last remaining profile deletes the
     * "index", "gen", "cat", "pers" and "rank" stores outright instead.
     */
    public final void removeEntry(int pos) {
        boolean removeAll = false;
        
        RecordStore is = null;
        // Opened only to check that the index store exists; when it is missing, is stays null and
        // the list rewrite is skipped.
        try {
            is = RecordStore.openRecordStore("index", false);
        } catch (Exception e) { }
        if (is != null) {
            try {
                // Names come back in list order, so pos indexes this array directly; the rewritten
                // list keeps their order and leaves out the name at pos.
                String[] arr = loadIndexNames();
                if (arr != null) {
                    // len is the number of names left after the removal.
                    int len = arr.length - 1;
                    if (len > 0) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(baos);
                        // Example: names A, B, C with pos 1 give count 2 followed by A and C.
                        dos.writeByte(len);
                        for (int i = 0; i < arr.length; i++) {
                            if (i != pos) {
                                dos.writeUTF(arr[i]);
                            }
                        }
                        dos.close();
                        baos.close();
                        byte[] data = baos.toByteArray();
                        is.setRecord(1, data, 0, data.length);
                    } else {
                        // Removing the only profile drops every profile store below instead of
                        // shifting records.
                        removeAll = true;
                    }
                }
            } catch (Exception e) {
            } finally {
                try {
                    is.closeRecordStore();
                } catch (Exception e) { }
                
                is = null;
            }
        }
        
        if (removeAll) {
            try {
                // A store that does not exist throws and ends this try, so the stores after it in
                // this order stay in place.
                RecordStore.deleteRecordStore("index");
                RecordStore.deleteRecordStore("gen");
                RecordStore.deleteRecordStore("cat");
                RecordStore.deleteRecordStore("pers");
                RecordStore.deleteRecordStore("rank");
            } catch (Exception e) { }
        } else {
            // From here pos is the 1-based record id of the removed profile, which is also its
            // profile number in the ranking.
            pos++;
            int num;
            
            // Adjust generation history records
            try {
                is = RecordStore.openRecordStore("gen", false);
                // num is the highest record id, because registerName and renumber keep the records
                // at ids 1 to n.
                num = is.getNumRecords();
                // Each record after pos is copied one slot down (record i+1 into i), then the last
                // record is deleted; e.g. with 4 records and pos 2, records 3 and 4 move to 2 and 3
                // and record 4 is removed. Record ids are not reused after deletion, so renumber
                // then writes the store anew and the next profile's record takes id 4 again.
                for (int i = pos; i < num; i++) {
                    byte[] data = is.getRecord(i + 1);
                    is.setRecord(i, data, 0, data.length);
                }
                
                // The last id now duplicates the one below it; deleting it leaves n-1 records at
                // ids 1 to n-1, the contiguous range renumber needs.
                is.deleteRecord(num);
                is.closeRecordStore();
                renumber("gen");
                
                // Adjust category stats records
                is = RecordStore.openRecordStore("cat", false);
                num = is.getNumRecords();
                for (int i = pos; i < num; i++) {
                    byte[] data = is.getRecord(i + 1);
                    is.setRecord(i, data, 0, data.length);
                }
                
                is.deleteRecord(num);
                is.closeRecordStore();
                renumber("cat");
            } catch (Exception e) {
            } finally {
                try {
                    is.closeRecordStore();
                } catch (Exception e) { }
                
                is = null;
            }
            
            // Adjust per-user best score records
            try {
                is = RecordStore.openRecordStore("pers", false);
                num = is.getNumRecords();
                // Same shift as gen, but in its own try, so a gen or cat failure does not stop it.
                for (int i = pos; i < num; i++) {
                    byte[] data = is.getRecord(i + 1);
                    is.setRecord(i, data, 0, data.length);
                }
                
                is.deleteRecord(num);
                is.closeRecordStore();
                renumber("pers");
            } catch (Exception e) {
            } finally {
                try {
                    is.closeRecordStore();
                } catch (Exception e) { }
                
                is = null;
            }
            
            // Ranking entries store 1-based profile numbers, so they are matched against pos after
            // its increment.
            int[][] arr = loadRanks();
            if (arr != null) {
                int count = arr.length;
                for (int i = 0; i < count; i++) {
                    // Removes every entry of the deleted profile by shifting the rest left. i--
                    // rechecks the slot that just received the next entry, and count-- shortens
                    // the live part. E.g. (2,300),(1,250),(1,90) with pos 1 leaves count 1 with
                    // (2,300) first.
                    if (arr[i][0] == pos) {
                        for (int j = i; j < (count - 1); j++) {
                            // After this shift rows are shared references; only the first count
                            // rows are read later, so the stale tail is never used.
                            arr[j] = arr[j + 1];
                        }
                        i--;
                        count--;
                    }
                }
                
                // Save the updated ranking list
                if (count > 0) {
                    try {
                        int[][] ranks2 = new int[count][2];
                        for (int i = 0; i < ranks2.length; i++) {
                            num = arr[i][0];
                            // Profiles after the removed one each moved down one record, so their
                            // numbers drop by one; with pos 1, (3,100) becomes (2,100), while
                            // (2,300) would become (1,300).
                            if (num > pos) {
                                num--;
                            }
                            ranks2[i][0] = num;
                            ranks2[i][1] = arr[i][1];
                        }
                        
                        is = RecordStore.openRecordStore("rank", false);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(baos);
                        // Same layout loadRanks reads: an int count, then a profile number and a
                        // score per entry.
                        dos.writeInt(ranks2.length);
                        for (int i = 0; i < ranks2.length; i++) {
                            dos.writeInt(ranks2[i][0]);
                            dos.writeInt(ranks2[i][1]);
                        }
                        dos.close();
                        baos.close();
                        byte[] data = baos.toByteArray();
                        if (arr != null) {
                            is.setRecord(1, data, 0, data.length);
                        } else {
                            is.addRecord(data, 0, data.length);
                        }
                    } catch (Exception e) {
                    } finally {
                        try {
                            is.closeRecordStore();
                        } catch (Exception e) { }
                    }
                } else {
                    // No entry is left, so the ranking goes as if none had been recorded.
                    try {
                        RecordStore.deleteRecordStore("rank");
                    } catch (Exception e) { }
                }
            }
        }
    }
    
    /**
     * Writes the named store anew with the same records, so that they take ids 1 to n again and
     * the next record added gets n+1.
     */
    private static void renumber(String name) throws Exception {
        RecordStore is = RecordStore.openRecordStore(name, false);
        // Reading ids 1 to n with getRecord(i + 1) needs the ids to be contiguous; callers run
        // this right after deleting the highest id, which keeps them so.
        byte[][] records = new byte[is.getNumRecords()][];
        for (int i = 0; i < records.length; i++) {
            records[i] = is.getRecord(i + 1);
        }
        // The store must be closed before deleteRecordStore, which refuses to delete an open
        // store.
        is.closeRecordStore();
        RecordStore.deleteRecordStore(name);
        is = RecordStore.openRecordStore(name, true);
        // A recreated store numbers its records from 1, so adding them back in order gives ids 1
        // to n with the same contents.
        for (int i = 0; i < records.length; i++) {
            is.addRecord(records[i], 0, records[i].length);
        }
        is.closeRecordStore();
    }
    
    /**
     * Drops the suspended game. A store that does not exist throws and is ignored, so the call has
     * no effect when no game is saved.
     */
    public static void deleteGame() {
        try {
            RecordStore.deleteRecordStore("game");
        } catch (Exception e) { }
    }
    
    /**
     * Replaces any saved game with a single record: player index, stage, stage game, score, the
     * three category scores and mistakes, in that order; loadGame reads the same layout.
     */
    public final void saveGame(GameScreen game) {
        RecordStore is = null;
        try {
            // Deleting first leaves the reopened store empty, so the single record added below
            // takes id 1, which is the record loadGame reads.
            deleteGame();
            is = RecordStore.openRecordStore("game", true);
            if (is.getNumRecords() == 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(game.playerIndex);
                
                byte stageGame = game.stageGame;
                byte stage = game.stage;
                // The stage game written is one below the current one; when that goes below zero the
                // stage is stepped back instead, but never below 1.
                stageGame--;
                
                // E.g. stage 3 with stageGame 0 saves stage 2 and stageGame -1; stage 1 with
                // stageGame 0 saves stage 1 and -1; stage 2 with stageGame 4 saves stage 2 and 3.
                if (stageGame < 0) {
                    if (--stage == 0) {
                        stage = 1;
                    }
                }
                
                dos.writeByte(stage);
                dos.writeByte(stageGame);
                
                // writeShort keeps only the low 16 bits and loadGame reads them back signed, so
                // the score comes back unchanged only within -32768 to 32767.
                dos.writeShort(game.score);
                
                dos.writeInt(game.categoryScore90);
                dos.writeInt(game.categoryScore80);
                dos.writeInt(game.categoryScore70);
                
                // Stored in one byte, which loadGame reads back signed.
                dos.writeByte(game.mistakes);
                
                dos.close();
                baos.close();
                byte[] data = baos.toByteArray();
                is.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                // If the open failed, is is null and the resulting exception is ignored.
                is.closeRecordStore();
            } catch (Exception e) { }
        }
    }
    
    /**
     * Restores the fields written by saveGame and the profile name for the saved index. Returns
     * false if there is no saved game or any read fails, leaving game partly filled in that case.
     */
    public final boolean loadGame(GameScreen game) {
        boolean success = false;
        
        RecordStore is = null;
        // Create is true, so a missing store is made empty; getRecord(1) then throws and the
        // method returns false.
        try {
            is = RecordStore.openRecordStore("game", true);
            byte[] arr = is.getRecord(1);
            if (arr != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(arr);
                DataInputStream dis = new DataInputStream(bais);
                
                // Fields are read in exactly the order saveGame writes them; changing either side
                // alone shifts every later field.
                game.playerIndex = dis.readInt();
                // The name is looked up by position in the current name list; if that list cannot
                // be loaded, the null array throws and the load fails.
                game.playerName = loadIndexNames()[game.playerIndex];
                
                game.stage = dis.readByte();
                game.stageGame = dis.readByte();
                
                game.score = dis.readShort();
                
                game.categoryScore90 = dis.readInt();
                game.categoryScore80 = dis.readInt();
                game.categoryScore70 = dis.readInt();
                
                game.mistakes = dis.readByte();
                
                dis.close();
                bais.close();
                
                success = true;
            }
        } catch (Exception e) {
        } finally {
            try {
                is.closeRecordStore();
            } catch (Exception e) { }
        }
        
        return success;
    }
    
    /**
     * Inserts profile idx (0-based) with its score into the ranking, which is kept highest first
     * and capped at five entries. Returns true when the score takes first place or starts an empty
     * ranking. A score equal to an existing one goes below it.
     */
    public final boolean addRankEntry(int idx, int score) {
        int rankScore;
        boolean isTopScore = false;
        // Ranking entries hold 1-based profile numbers, the same numbering removeEntry matches
        // against.
        idx++;
        
        // Loaded before rank is opened here; loadRanks opens and closes the store itself.
        int[][] arr1 = loadRanks();
        
        RecordStore is = null;
        try {
            is = RecordStore.openRecordStore("rank", true);
        } catch (Exception e) { }
        if (is != null) {
            int[][] arr2;
            if (arr1 != null) {
                // A full table is reused as it is, so an insert pushes the fifth entry off the
                // end. A shorter table grows by a slot holding Integer.MIN_VALUE, which any larger
                // score takes over.
                if (arr1.length == 5) {
                    arr2 = arr1;
                } else {
                    arr2 = new int[arr1.length + 1][2];
                    for (int i = 0; i < arr1.length; i++) {
                        arr2[i] = arr1[i];
                    }
                    arr2[arr1.length][0] = 0;
                    arr2[arr1.length][1] = Integer.MIN_VALUE;
                }
                
                // Example: (1,300),(2,200) plus profile number 3 with 250 grows to
                // (1,300),(2,200),(0,MIN). The first lower score is at i = 1, the entries shift
                // down, and the result is (1,300),(3,250),(2,200), which is not a top score.
                for (int i = 0; i < arr2.length; i++) {
                    rankScore = arr2[i][1];
                    if (score > rankScore) {
                        if (i == 0) {
                            isTopScore = true;
                        }
                        // Copies values from the bottom up so that each row is read before it is
                        // overwritten.
                        for (int j = arr2.length - 1; j > i; j--) {
                            arr2[j][0] = arr2[j - 1][0];
                            arr2[j][1] = arr2[j - 1][1];
                        }
                        arr2[i][0] = idx;
                        arr2[i][1] = score;
                        break;
                    }
                }
            } else {
                // With no stored ranking, the new entry is the whole table and counts as top.
                arr2 = new int[1][2];
                arr2[0][0] = idx;
                arr2[0][1] = score;
                isTopScore = true;
            }
            
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(arr2.length);
                for (int i = 0; i < arr2.length; i++) {
                    dos.writeInt(arr2[i][0]);
                    dos.writeInt(arr2[i][1]);
                }
                dos.close();
                baos.close();
                byte[] data = baos.toByteArray();
                // An existing ranking is overwritten in record 1. When none was loaded, addRecord
                // is used instead, which yields id 1 in a newly created store.
                if (arr1 != null) {
                    is.setRecord(1, data, 0, data.length);
                } else {
                    is.addRecord(data, 0, data.length);
                }
            } catch (Exception e) {
            } finally {
                try {
                    is.closeRecordStore();
                } catch (Exception e) { }
            }
        }
        
        return isTopScore;
    }
    
    /**
     * Returns the ranking entries ([n][0] = 1-based profile number, [n][1] = score)
     */
    public static int[][] loadRanks() {
        RecordStore is = null;
        int[][] arr = null;
        // Opened without create, so when no ranking exists yet the open throws and null is
        // returned without creating the store.
        try {
            is = RecordStore.openRecordStore("rank", false);
        } catch (Exception e) { }
        if (is != null) {
            try {
                byte[] arr2 = is.getRecord(1);
                if (arr2 != null) {
                    ByteArrayInputStream bais = new ByteArrayInputStream(arr2);
                    DataInputStream dis = new DataInputStream(bais);
                    // The entry count; addRankEntry never writes more than five.
                    int len = dis.readInt();
                    arr = new int[len][2];
                    // Entries come back in stored order, which addRankEntry keeps highest score
                    // first.
                    for (int i = 0; i < len; i++) {
                        arr[i][0] = dis.readInt();
                        arr[i][1] = dis.readInt();
                    }
                    dis.close();
                    bais.close();
                }
            } catch (Exception e) {
            } finally {
                try {
                    is.closeRecordStore();
                } catch (Exception e) { }
            }
        }
        return arr;
    }
    
    /**
     * Returns the three category counters stored in the given record
     */
    public static long[] loadCategoryStats(int idx) {
        RecordStore is = null;
        long[] arr = null;
        
        try {
            is = RecordStore.openRecordStore("cat", true);
        } catch (Exception e) { }
        if (is != null) {
            try {
                // idx is already the record id (profile index plus one), as addCategoryStats
                // passes it. The array is made only after the record is fetched, so a missing
                // record returns null, while a record that is too short returns zeros for the
                // values not read.
                byte[] data = is.getRecord(idx);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                arr = new long[3];
                for (int i = 0; i < 3; i++) {
                    arr[i] = dis.readLong();
                }
                dis.close();
                bais.close();
            } catch (Exception e) {
            } finally {
                try {
                    is.closeRecordStore();
                } catch (Exception e) { }
            }
        }
        
        return arr;
    }
    
    /**
     * Returns the ten generation slots stored in the given record
     */
    public static int[] loadGenerations(int idx) {
        RecordStore is = null;
        int[] arr = null;
        
        try {
            is = RecordStore.openRecordStore("gen", true);
        } catch (Exception e) { }
        if (is != null) {
            try {
                // idx is the record id, as recordGeneration passes profile index plus one. A
                // missing record returns null; a record shorter than ten ints returns the slots
                // read so far followed by zeros.
                byte[] data = is.getRecord(idx);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                arr = new int[10];
                for (int i = 0; i < 10; i++) {
                    arr[i] = dis.readInt();
                }
                dis.close();
                bais.close();
            } catch (Exception e) {
            } finally {
                try {
                    is.closeRecordStore();
                } catch (Exception e) { }
            }
        }
        
        return arr;
    }
    
    /**
     * Adds one game's category scores to the running totals of profile idx (0-based); e.g. stored
     * totals 10, 5, 0 plus 3, 0, 2 become 13, 5, 2.
     */
    public final void addCategoryStats(int idx, int score90, int score80, int score70) {
        idx++;
        // loadCategoryStats returns null for a missing record, and the additions below then throw
        // before anything is written.
        long[] arr = loadCategoryStats(idx);

        // Each int score is widened to long before it is added to its total.
        arr[0] += score90;
        arr[1] += score80;
        arr[2] += score70;
        
        // Save to record store
        try {
            RecordStore is = RecordStore.openRecordStore("cat", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < arr.length; i++) {
                dos.writeLong(arr[i]);
            }
            dos.close();
            baos.close();
            byte[] data = baos.toByteArray();
            // setRecord replaces the whole record, so all three totals are written every time.
            is.setRecord(idx, data, 0, data.length);
            is.closeRecordStore();
        } catch (Exception e) { }
    }
    
    /**
     * Stores a generation value in the first empty slot (-1 marks an empty slot),
     * dropping the oldest value when all slots are used
     */
    public final void recordGeneration(int idx, int gen) {
        // Record id of the 0-based profile idx.
        idx++;
        int[] arr = loadGenerations(idx);
        
        // The first -1 from the front is taken, so a gen of -1 would itself look empty to later
        // calls; with 7, 4, -1, ... the new value goes into slot 2.
        int empty = -1;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == -1) {
                empty = i;
                break;
            }
        }
        
        if (empty == -1) {
            // When all ten slots are used, every value moves one slot toward the front, dropping
            // slot 0, and gen goes into the last slot, so a0 to a9 become a1 to a9 followed by
            // gen.
            for (int i = 0; i < (arr.length - 1); i++) {
                arr[i] = arr[i + 1];
            }
            empty = arr.length - 1;
        }
        
        arr[empty] = gen;
        
        // Save to record store
        try {
            RecordStore is = RecordStore.openRecordStore("gen", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < arr.length; i++) {
                dos.writeInt(arr[i]);
            }
            dos.close();
            baos.close();
            byte[] data = baos.toByteArray();
            is.setRecord(idx, data, 0, data.length);
            is.closeRecordStore();
        } catch (Exception e) { }
    }
    
    /**
     * Returns the profile names in list order, where each array position is the 0-based profile
     * index the other methods take. Returns null when record 1 is missing; a missing store is
     * created empty first.
     */
    public static String[] loadIndexNames() {
        RecordStore is = null;
        String[] arr = null;
        try {
            is = RecordStore.openRecordStore("index", true);
        } catch (Exception e) { }
        if (is != null) {
            try {
                byte[] data = is.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                // Signed count byte, as registerName and removeEntry write it.
                int num = dis.readByte();
                arr = new String[num];
                for (int i = 0; i < num; i++) {
                    arr[i] = dis.readUTF();
                }
                dis.close();
                bais.close();
            } catch (Exception e) {
            } finally {
                try {
                    is.closeRecordStore();
                } catch (Exception e) { }
            }
        }
        return arr;
    }
    
    /**
     * Stores the sound setting as the single record 1 of opt.
     */
    public static void saveOptions(GameScreen game) {
        RecordStore is = null;
        try {
            is = RecordStore.openRecordStore("opt", true);
        } catch (Exception e) { }
        if (is != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                
                dos.writeBoolean(game.soundEnabled);
                
                dos.close();
                baos.close();
                byte[] data = baos.toByteArray();
                try {
                    // getRecord serves only as a probe: a missing record 1 throws, and the catch
                    // adds the record instead, which takes id 1 in an empty store.
                    is.getRecord(1);
                    is.setRecord(1, data, 0, data.length);
                } catch (Exception e) {
                    is.addRecord(data, 0, data.length);
                }
            } catch (Exception e) {
            } finally {
                try {
                    is.closeRecordStore();
                } catch (Exception e) { }
            }
        }
    }
    
    /**
     * Reads the sound setting back into game, using the layout saveOptions writes.
     */
    public final void loadOptions(GameScreen game) {
        RecordStore is = null;
        try {
            is = RecordStore.openRecordStore("opt", true);
        } catch (Exception e) { }
        if (is != null) {
            try {
                byte[] data = is.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                
                game.soundEnabled = dis.readBoolean();
                
                dis.close();
                bais.close();
            } catch (Exception e) {
                // A missing or unreadable options record is recreated from the current game
                // settings, so the defaults already in game become the stored ones.
                saveOptions(game);
            } finally {
                try {
                    is.closeRecordStore();
                } catch (Exception e) { }
            }
        }
    }
}
