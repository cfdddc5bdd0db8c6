/*
 * Exercises MyDataBase's add, query, modify, delete, clear and upgrade calls on Robolectric's
 * SQLite, all on one instance in sequence, so each step sees the rows the previous steps left.
 */
package com.e23.jnyessw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.e23.jnyessw.database.MyDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyDataBaseTest {

	private static String rows(MyDataBase db, String catid) {
		Cursor c = db.query(catid);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			s.append(c.getString(0)).append('@').append(c.getString(1)).append(';');
		}
		c.close();
		return s.toString();
	}

	@Test
	public void addQueryModifyDeleteAndClear() {
		MyDataBase db = new MyDataBase(RuntimeEnvironment.getApplication());
		long first = db.addMethod("24", "[1]", "t1");
		db.addMethod("24", "[2]", "t2");
		db.addMethod("54", "[3]", "t3");
		// addMethod returns a positive row id, which is used later to delete that row.
		assertTrue(first > 0);
		assertEquals("[1]@t1;[2]@t2;", rows(db, "24"));

		// modMethod rewrites every row of the category, so both rows of 24 change while 54 stays.
		// A category with no rows gains none.
		db.modMethod("24", "[9]", "t9");
		assertEquals("[9]@t9;[9]@t9;", rows(db, "24"));
		assertEquals("[3]@t3;", rows(db, "54"));
		db.modMethod("99", "[0]", "t0");
		assertEquals("", rows(db, "99"));

		// Deleting by the first row's id leaves only the second row of 24.
		db.deleteMethod((int) first);
		assertEquals("[9]@t9;", rows(db, "24"));
		db.clear();
		assertEquals("", rows(db, "24") + rows(db, "54"));

		// 升级时重建各表
		db.addMethod("24", "[1]", "t1");
		// onUpgrade is called by hand from version 1 to 2. Afterwards the table is empty and still
		// accepts inserts.
		db.onUpgrade(db.getWritableDatabase(), 1, 2);
		assertEquals("", rows(db, "24"));
		db.addMethod("24", "[2]", "t2");
		assertEquals("[2]@t2;", rows(db, "24"));
		db.close();
	}
}
