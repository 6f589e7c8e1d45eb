/*
 * Round trip of UserEntity through the DAO that DaoFactory builds for the class. Two rows are
 * saved, both come back from findAll, and one is reloaded by id with every field compared,
 * including the array and SparseArray fields. The same row is then updated and deleted.
 */
package com.baidu.androidstore.cache.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.baidu.androidstore.db.model.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The reflective ORM: DaoFactory's DAO stores an annotated entity in the app database and reads it
 * back, through the steps of UserEntity's own smoke run.
 */
@RunWith(RobolectricTestRunner.class)
public class OrmTest {

    /**
     * Only name and age vary between rows, so a loaded row can be checked against the fixed score,
     * hobbies and addresses.
     */
    private static UserEntity user(String name, int age) {
        UserEntity user = new UserEntity();
        user.name = name;
        user.age = age;
        user.score = 12.5;
        user.hobbies = new String[] {"football", "chess"};
        user.addresses = new SparseArray<String>();
        user.addresses.put(3, "addr3");
        return user;
    }

    @Test
    public void saveFindUpdateDeleteRoundTrip() {
        BaseDao<UserEntity> dao = DaoFactory.create(RuntimeEnvironment.getApplication(), UserEntity.class);
        UserEntity first = user("AAA", 11);
        dao.save(first);
        dao.save(user("BBB", 22));
        // save writes the new row's id back into the object it was given.
        assertTrue(first.id > 0);

        List<UserEntity> all = new ArrayList<UserEntity>();
        dao.findAll(all);
        // The count of 2 holds only if the table is empty when the test starts.
        assertEquals(2, all.size());

        UserEntity loaded = dao.findById(first.id);
        assertEquals("AAA", loaded.name);
        assertEquals(11, loaded.age);
        assertEquals(12.5, loaded.score, 0);
        assertArrayEquals(new String[] {"football", "chess"}, loaded.hobbies);
        assertEquals("addr3", loaded.addresses.get(3));

        loaded.age = 88;
        dao.update(loaded);
        // update writes the changed age under the same id, and a fresh findById reads 88.
        assertEquals(88, dao.findById(first.id).age);

        dao.delete(loaded);
        // findById gives null once the row is gone.
        assertNull(dao.findById(first.id));
    }
}
