/*
 * Loads SQL scripts bundled as app assets and splits them into separate statements. Each loader
 * builds an asset path under the folder given by getSqlDirectory, opens it with the AssetManager
 * and passes the stream to readSqlStatements, then closes the stream itself. A loader returns null
 * when the asset cannot be opened or read, and also when the file holds no complete statement, so
 * callers must handle null.
 */
package com.mp3.freedownload.musicdownloader.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.briteria.framework.log.NLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SQLiteHelper {

    /**
     * Joins trimmed lines with single spaces until a line ends with ";", so "CREATE TABLE t ("
     * followed by "id INTEGER);" yields "CREATE TABLE t ( id INTEGER);". Text after the last
     * semicolon is dropped. The reader is not closed here; the caller closes the stream.
     */
    public static List<String> readSqlStatements(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder stringBuilder = null;
        boolean startLine = true;

        List<String> sqls = null;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("--") || line.startsWith("##")) {
                // skip blank and comment lines
                continue;
            }
            // startLine is true right after a statement ends, so the next kept line starts a new
            // builder and gets no leading space.
            if (startLine) {
                stringBuilder = new StringBuilder();
                startLine = false;
            } else {
                stringBuilder.append(" ");
            }
            stringBuilder.append(line);

            // A statement ends only when the trimmed line's last character is a semicolon, so "id
            // INT; -- note" does not end it.
            if (line.endsWith(";")) {
                startLine = true;
                String sql = stringBuilder.toString();
                // The list is created only when the first statement completes, so a file with no
                // terminated statement returns null rather than an empty list.
                if (sqls == null) {
                    sqls = new ArrayList<>();
                }
                sqls.add(sql);
            }
        }
        return sqls;
    }

    public static List<String> loadCreateSql(Context context, String tableName) {
        AssetManager am = context.getAssets();
        // For tableName "song" the path is "db_sqls/song_create.sql".
        String assetFile = String.format(Locale.US, "%s/%s_create.sql", getSqlDirectory(), tableName);
        InputStream inputStream = null;
        try {
            inputStream = am.open(assetFile);
            List<String> sqls = SQLiteHelper.readSqlStatements(inputStream);
            return sqls;
        } catch (Exception ex) {
            NLog.printStackTrace(ex);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static List<String> loadDataSql(Context context, String tableName) {
        AssetManager am = context.getAssets();
        String assetFile = String.format(Locale.US, "%s/%s_data.sql", getSqlDirectory(), tableName);
        InputStream inputStream = null;
        try {
            inputStream = am.open(assetFile);
            List<String> sqls = SQLiteHelper.readSqlStatements(inputStream);
            return sqls;
        } catch (Exception ex) {
            NLog.printStackTrace(ex);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static List<String> loadUpgradeSql(Context context, String tableName, int oldVersion, int newVersion) {
        AssetManager am = context.getAssets();
        // For "song", 1 and 2 the path is "db_sqls/song_upgrade_1_2.sql"; a step from 1 to 3 needs
        // its own song_upgrade_1_3.sql asset.
        String upgradeSql = String.format(Locale.US, "%s/%s_upgrade_%d_%d.sql", getSqlDirectory(), tableName, oldVersion, newVersion);
        InputStream inputStream = null;
        try {
            inputStream = am.open(upgradeSql);
            List<String> sqls = readSqlStatements(inputStream);
            return sqls;
        } catch (Exception ex) {
            NLog.printStackTrace(ex);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

    }

    private static String getSqlDirectory() {
        return "db_sqls";
    }
}
