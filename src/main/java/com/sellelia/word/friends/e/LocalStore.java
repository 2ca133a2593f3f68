/*
 * Keeps a Properties table in memory and writes it back only on save, which replaces the whole
 * file. Getters parse the stored text on every call and use a default for absent keys. Purchase
 * flags use the SKU itself as the key, so they share one key space with the other values. The load
 * outcome is posted to the receiver's queue and arrives on the main looper after the constructor
 * returns.
 */
package com.sellelia.word.friends.e;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A typed key-value file (java.util.Properties) under getFilesDir()/folder. The constructor loads
 * it and tells its receiver: 3 (arg1 = id) when the file did not exist yet, then 1 (arg1 = id)
 * once loaded, or 2 (arg1 = id) when the file exists but can't be read.
 */
public class LocalStore {
    private final Properties values = new Properties();
    private final File file;
    private final int id;

    public LocalStore(Context context, AdEventHandler receiver, String file, String folder, int id) {
        this.file = new File(new File(context.getFilesDir(), folder), file);
        this.id = id;
        if (!this.file.exists()) {
            receiver.sendEventWithData(3, id, 0, null);
            // Returns with an empty table, and no file is created until a later save.
            receiver.sendEventWithData(1, id, 0, null);
            return;
        }
        try {
            FileInputStream in = new FileInputStream(this.file);
            try {
                values.load(in);
            } finally {
                in.close();
            }
            receiver.sendEventWithData(1, id, 0, null);
        } catch (Exception e) {
            Log.w("LocalStore", "cannot read " + this.file, e);
            // The table may already hold part of the file here, but the receiver gets only 2,
            // never 1.
            receiver.sendEventWithData(2, id, 0, null);
        }
    }

    public int getId() {
        return id;
    }

    public int getInt(String key) {
        // The narrowing cast keeps the low 32 bits, so a stored 4294967297 reads as 1.
        return (int) getLong(key);
    }

    public void putInt(String key, int value) {
        values.setProperty(key, String.valueOf(value));
    }

    public long getLong(String key) {
        // An absent key reads as 0, and a non-numeric value throws NumberFormatException.
        return Long.parseLong(values.getProperty(key, "0"));
    }

    public void putLong(String key, long value) {
        values.setProperty(key, String.valueOf(value));
    }

    public boolean getBoolean(String key) {
        // An absent key gives false, and so does any text other than "true" in any letter case.
        return Boolean.parseBoolean(values.getProperty(key));
    }

    public void putBoolean(String key, boolean value) {
        values.setProperty(key, String.valueOf(value));
    }

    public boolean isPurchased(String sku) {
        return getBoolean(sku);
    }

    public void setPurchased(String sku, boolean purchased) {
        putBoolean(sku, purchased);
    }

    public void save() {
        try {
            // Creates the folder first, since the constructor never does. A write error is only
            // logged.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                values.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.w("LocalStore", "cannot write " + file, e);
        }
    }
}
