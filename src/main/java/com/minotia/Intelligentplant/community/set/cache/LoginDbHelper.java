/*
 * Stores the logged-in user's profile in a SQLite table "users" in login.db, schema version 4.
 * saveUser empties the table before inserting, so it holds at most one row. loadUsers turns every
 * row into a map keyed UserID, NickName, Phone, Photo, Email and API_KEY. Both static methods open
 * a fresh helper and close it before returning.
 */
package com.minotia.Intelligentplant.community.set.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginDbHelper extends SQLiteOpenHelper {

    /**
     * Column 0 is the autoincrement _id; the six data columns follow at indexes 1 to 6 in this
     * order.
     */
    final String createSql = "create table users(_id integer primary key autoincrement , UserID ,NickName,Phone,Photo,Email,Key)";

    public LoginDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising the version discards the stored login rather than migrating it.
        db.execSQL("drop table if exists users");
        onCreate(db);
    }

    public static List<Map<String, String>> loadUsers(Context context) {
        List<Map<String,String>> loginUsers;
        loginUsers=new ArrayList<>();
        loginUsers.clear();
        LoginDbHelper loginDbHelper=new LoginDbHelper(context,"login.db",4);
        Cursor cursor=loginDbHelper.getReadableDatabase().
                rawQuery("select * from users",null);
        while (cursor.moveToNext()){
            Map<String,String > userInfo=new HashMap<>();
            // Index 1 skips _id; the Key column at index 6 is exposed under the map key API_KEY.
            userInfo.put("UserID",cursor.getString(1));
            userInfo.put("NickName",cursor.getString(2));
            userInfo.put("Phone",cursor.getString(3));
            userInfo.put("Photo",cursor.getString(4));
            userInfo.put("Email",cursor.getString(5));
            userInfo.put("API_KEY",cursor.getString(6));
            loginUsers.add(userInfo);
        }
        cursor.close();
        loginDbHelper.close();
        return loginUsers;

    }

    public static void saveUser(Context context,String UserID,String NickName,String Phone,String Photo,String Email,String Key) {
        LoginDbHelper loginDbHelper=new LoginDbHelper(context,"login.db",4);
        // Deleting first means the insert below leaves a single row, which is why callers read
        // element 0.
        loginDbHelper.getReadableDatabase().execSQL("delete from users");
        loginDbHelper.getReadableDatabase().execSQL(
                "insert into users values(null,?,?,?,?,?,?)",
                new String[]{UserID,NickName,Phone,Photo,Email,Key});
        loginDbHelper.close();
    }
}
