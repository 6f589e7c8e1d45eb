/*
 * Maps public fields to columns of the user table through the Table, PrimaryKey and Column
 * annotations. The addresses field has no direct column form, so its Column annotation names a
 * method pair that turns the SparseArray into JSON text and back. runSmokeTest drives a DAO from
 * DaoFactory through save, findAll, update, findById and delete, and logs each result under the
 * SmartTest tag.
 */
package com.baidu.androidstore.db.model;

import android.util.Log;
import android.util.SparseArray;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.cache.db.BaseDao;
import com.baidu.androidstore.cache.db.DaoFactory;
import com.baidu.androidstore.db.annotation.Column;
import com.baidu.androidstore.db.annotation.PrimaryKey;
import com.baidu.androidstore.db.annotation.Table;
import com.baidu.json.JsonException;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;

@Table(name = "user", version = 18)
public class UserEntity {
    @PrimaryKey
    public long id;
    @Column
    public String name;
    @Column
    public int age;
    @Column
    public double score;
    @Column
    public String[] hobbies;
    /**
     * Both strings must match the method names below exactly. They are plain text, so renaming a
     * method leaves them unchanged and the compiler reports no mismatch.
     */
    @Column(serializeMethod = "addrs2String", deserializeMethod = "string2Addrs")
    public SparseArray<String> addresses;

    /**
     * The addresses column: a JSON object of key to address.
     */
    public String addrs2String() throws JsonException {
        // Each key is written as its decimal string. For example, keys 1 and 2 with values addr1
        // and addr2 give members "1":"addr1" and "2":"addr2". A null or empty array gives an
        // object with no members.
        JsonObject json = JsonHelper.newJsonObject();
        for (int i = 0; addresses != null && i < addresses.size(); i++) {
            json.putValue(String.valueOf(addresses.keyAt(i)), addresses.valueAt(i));
        }
        return json.toString();
    }

    public void string2Addrs(String text) throws JsonException {
        // The field is replaced before parsing, so a parse failure leaves addresses empty instead
        // of holding its earlier entries.
        addresses = new SparseArray<String>();
        JsonObject json = JsonHelper.parseJsonObject(text);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // A key that is not a decimal integer makes parseInt throw NumberFormatException,
            // which is unchecked and outside the declared JsonException.
            addresses.put(Integer.parseInt(key), json.getStringValue(key));
        }
    }

    @Override
    public String toString() {
        // This text is returned when serialization throws, because the JsonException is caught and
        // dropped here.
        String jsonString = "to json error!";
        try {
            jsonString = JsonHelper.toJsonString(this);
        } catch (JsonException e) {
        }
        return jsonString;
    }

    public static void runSmokeTest() {
        // Needs the application context from StoreApplication.
        BaseDao<UserEntity> dao = DaoFactory.create(StoreApplication.getAppContext(), UserEntity.class);
        UserEntity userEntity = new UserEntity();
        userEntity.name = "AAA";
        userEntity.age = 11;
        userEntity.score = 123.321;
        userEntity.hobbies = new String[] {"football", "basketball"};
        userEntity.addresses = new SparseArray<String>();
        userEntity.addresses.put(1, "addr1");
        userEntity.addresses.put(2, "addr2");
        dao.save(userEntity);
        Log.d("SmartTest", "save=" + userEntity);
        userEntity = new UserEntity();
        userEntity.name = "BBB";
        userEntity.age = 22;
        userEntity.score = 123.321;
        userEntity.hobbies = new String[] {"football", "basketball"};
        userEntity.addresses = new SparseArray<String>();
        userEntity.addresses.put(2, "addr2");
        userEntity.addresses.put(3, "addr3");
        dao.save(userEntity);
        Log.d("SmartTest", "save=" + userEntity);
        userEntity = new UserEntity();
        userEntity.name = "CCC";
        userEntity.age = 33;
        userEntity.score = 123.321;
        userEntity.hobbies = new String[] {"football", "basketball"};
        userEntity.addresses = new SparseArray<String>();
        userEntity.addresses.put(3, "addr3");
        userEntity.addresses.put(4, "addr4");
        dao.save(userEntity);
        Log.d("SmartTest", "save=" + userEntity);
        ArrayList<UserEntity> list = new ArrayList<UserEntity>();
        dao.findAll(list);
        for (UserEntity user : list) {
            Log.d("SmartTest", "load=" + user);
        }
        int count = list.size();
        // The update runs only when findAll loaded at least one row, and it edits the last row in
        // list order.
        if (count > 0) {
            userEntity = list.get(count - 1);
            userEntity.name = "XXX";
            userEntity.age = 88;
            dao.update(userEntity);
            Log.d("SmartTest", "update=" + userEntity);
        }
        // If findAll loaded nothing, userEntity is still the CCC object saved above, so its id is
        // the one looked up.
        long id = userEntity.id;
        userEntity = dao.findById(id);
        if (userEntity != null) {
            Log.d("SmartTest", "findById(" + id + ")=" + userEntity);
            dao.delete(userEntity);
            Log.d("SmartTest", "delete=" + userEntity);
            // Looks up the deleted id again, so the log shows what findById returns for a removed
            // row.
            Log.d("SmartTest", "findById(" + userEntity.id + ")=" + dao.findById(userEntity.id));
        }
    }
}
