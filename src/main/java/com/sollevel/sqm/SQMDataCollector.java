package com.sollevel.sqm;

import android.content.Context;

import com.sollevel.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes SQM records to their files on disk (the queued file and the record's log file) and reads
 * back the last one written.
 */
public class SQMDataCollector {

    private static final String TAG = "OM.SQMDataCollector";
    private static SQMDataCollector sInstance;
    private final Context mContext;

    private SQMDataCollector(Context context) {
        mContext = context;
    }

    public static synchronized SQMDataCollector getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context)
            sInstance = new SQMDataCollector(context);
        return sInstance;
    }

    public SQM_ERR_CODE WriteSQMRecord(SQMRecord record) {
        return WriteSQMRecord(record, record.getFormattedRecord(mContext));
    }

    public synchronized SQM_ERR_CODE WriteSQMRecord(SQMRecord record, String text) {
        String file = record.getFileName(mContext);
        String logFile = record.getSQMLogFileName(mContext);
        try {
            write(file, text, record.appendFile());
            if (!logFile.equals(file))
                write(logFile, text, record.appendFile());
            return SQM_ERR_CODE.SQM_OK;
        } catch (IOException e) {
            Log.e(TAG, "Could not write SQM record ", record.getRecType(), ": ", e.getMessage());
            return SQM_ERR_CODE.SQM_WRITE_FAILED;
        }
    }

    /**
     * @return the text of the record's log file, "" when there is none
     */
    public synchronized String ReadFromDisk(SQMRecord record) {
        File file = new File(record.getSQMLogFileName(mContext));
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            Log.e(TAG, "Could not read SQM record ", file, ": ", e.getMessage());
            return "";
        }
    }

    private static void write(String path, String text, boolean append) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
