package cn.org.bjca.anysign.android.api.storage;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;

/**
 * Session cache files in "&lt;files&gt;/anysign_cache/". A file "&lt;id&gt;.dat" holds pairs of
 * records (description, payload), each record an int length and its bytes. Writes go to
 * "&lt;id&gt;.tmp" first and replace the data file when complete.
 */
public class FileManager {
    private static final int SUCCESS = 0;
    private static final int ERROR_READ = 31000903;
    private static final int ERROR_DELETE = 31000904;

    private static FileManager instance;
    private final File dir;

    private FileManager(Context context) {
        dir = new File(context.getFilesDir(), "anysign_cache");
    }

    public static synchronized FileManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private File dataFile(String id) {
        return new File(dir, id + ".dat");
    }

    private File tempFile(String id) {
        return new File(dir, id + ".tmp");
    }

    /**
     * Stores one (description, data) pair under id. With append the pair is added after the pairs
     * already there, else it replaces them. With sync the file is flushed to the device.
     */
    public void writeFile(String id, String description, byte[] data, boolean append, boolean sync)
            throws IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        byte[][] old = append ? readFile(id) : null;
        if (append && old == null && dataFile(id).isFile()) {
            throw new IOException("cannot read " + dataFile(id));
        }
        File tmp = tempFile(id);
        FileOutputStream fos = new FileOutputStream(tmp);
        DataOutputStream out = new DataOutputStream(fos);
        try {
            if (old != null) {
                for (byte[] record : old) {
                    out.writeInt(record.length);
                    out.write(record);
                }
            }
            byte[] desc = description.getBytes(Charset.forName("UTF-8"));
            out.writeInt(desc.length);
            out.write(desc);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
            if (sync) {
                fos.getFD().sync();
            }
        } finally {
            out.close();
        }
        File target = dataFile(id);
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + target);
        }
        if (!tmp.renameTo(target)) {
            throw new IOException("cannot rename " + tmp);
        }
    }

    /** All records of id in order (description, payload, ...), or null when unreadable. */
    public byte[][] readFile(String id) {
        File file = dataFile(id);
        if (!file.isFile()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            ArrayList<byte[]> records = new ArrayList<byte[]>();
            while (true) {
                int length;
                try {
                    length = in.readInt();
                } catch (EOFException end) {
                    break;
                }
                if (length < 0 || length > file.length()) {
                    throw new IOException("corrupt record in " + file);
                }
                byte[] record = new byte[length];
                in.readFully(record);
                records.add(record);
            }
            return records.toArray(new byte[records.size()][]);
        } catch (IOException e) {
            AnySignLogger.e(e, "cannot read " + file);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Removes the data file and/or the unfinished temporary file of id. Returns 0 when the chosen
     * files are gone.
     */
    public int deleteFile(String id, boolean data, boolean temp) {
        boolean ok = true;
        if (data) {
            File file = dataFile(id);
            ok = !file.exists() || file.delete();
        }
        if (temp) {
            File file = tempFile(id);
            ok = (!file.exists() || file.delete()) && ok;
        }
        return ok ? SUCCESS : ERROR_DELETE;
    }

    /** Like deleteFile after a failed write; with log, a failure to clean up is logged. */
    public void cleanupFile(String id, boolean data, boolean temp, boolean log) {
        if (deleteFile(id, data, temp) != SUCCESS && log) {
            AnySignLogger.w("cannot clean up cache file " + id);
        }
    }

    public boolean hasFile(String id) {
        return id != null && dataFile(id).isFile();
    }

    /** 0 when the file of id reads back as whole (description, payload) pairs. */
    public int verifyFile(String id) {
        byte[][] records = readFile(id);
        if (records == null || records.length == 0 || records.length % 2 != 0) {
            return ERROR_READ;
        }
        return SUCCESS;
    }
}
