/*
 * Saves and loads a single record of a named RMS record store as raw bytes. Callers write values
 * through output, which fills buffer, then call save to store those bytes as record 1. load reads
 * record 1 back and exposes it through input for DataInputStream reads.
 */
package veldedex.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {
   public ByteArrayOutputStream buffer = new ByteArrayOutputStream();
   public DataOutputStream output;
   public DataInputStream input;
   String storeName;

   public RecordStorage(String storeName) {
      this.output = new DataOutputStream(this.buffer);
      this.input = null;
      this.storeName = storeName;
   }

   public final void save() {
      byte[] data;
      RecordStore store = null;
      try {
         data = this.buffer.toByteArray();
         // Opens without creating, so a missing store raises RecordStoreException and the catch
         // creates it; if the store exists, record 1 is overwritten in place.
         store = RecordStore.openRecordStore(this.storeName, false);
         store.setRecord(1, data, 0, data.length);
         store.closeRecordStore();
      } catch (RecordStoreException e) {
         // The store does not exist yet: create it and add the first record.
         try {
            if (store != null) {
               store.closeRecordStore();
            }
            data = this.buffer.toByteArray();
            store = RecordStore.openRecordStore(this.storeName, true);
            // The first record added to a new store gets ID 1, the ID that setRecord and load use.
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
         } catch (RecordStoreException e2) {
         }
      } finally {
         try {
            // Closes output and buffer whether or not storing succeeded.
            this.output.close();
            this.buffer.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

   }

   public final boolean load() {
      // input stays null when load returns false, so callers must check the result before reading.
      this.input = null;
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(this.storeName, false);
         byte[] record = store.getRecord(1);
         // input reads the bytes back in the order they were written before save.
         this.input = new DataInputStream(new ByteArrayInputStream(record));
         return true;
      } catch (RecordStoreException e) {
         return false;
      } finally {
         try {
            if (store != null) {
               // The store is closed whether or not reading succeeded; input keeps the byte array
               // it was given.
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
         }
      }
   }
}
