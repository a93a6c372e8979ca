/*
 * Robolectric tests for HMLite, which on init copies a bundled raw database resource into the
 * app's database path and then runs inserts, deletes, updates and selects on it. Before each test
 * a newly built and initialised instance over sample.db is opened, and its bundled rows read back
 * as "ann bob" in id order. Each operation is tested in both its SQL-string form and its
 * table-plus-ContentValues form. The tests also cover which calls close the connection, which
 * calls swallow errors, and that a second init keeps the existing copy.
 */
package dog.debug.hmlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HMLiteTest {
	private HMLite hm;
	
	@Before
	public void setUp(){
		hm = open();
	}
	
	private static HMLite open(){
		// init must run before any query, because it puts the database file in place.
		HMLite h = new HMLite(RuntimeEnvironment.getApplication(),"sample.db",R.raw.sample);
		h.init();
		return h;
	}
	
	/**
	 * Joins the name column in id order with single spaces, so a whole table state fits in one
	 * assertion; an empty table yields "".
	 */
	private String names(){
		StringBuilder sb = new StringBuilder();
		for(Map<String,String> row : hm.select("select name from user order by id",null)){
			sb.append(row.get("name")).append(' ');
		}
		return sb.toString().trim();
	}
	
	private static ContentValues values(String name){
		ContentValues cv = new ContentValues();
		cv.put("name",name);
		return cv;
	}
	
	@Test
	public void initOpensTheBundledDatabase(){
		assertEquals("ann bob",names());
	}
	
	@Test
	public void failedCopyThrowsAndLeavesNoPartialFile(){
		Application app = RuntimeEnvironment.getApplication();
		// This context's resources return a stream that fails on its first read, so copying the
		// raw resource fails partway.
		Context failing = new ContextWrapper(app){
			@Override
			public Resources getResources(){
				Resources rs = app.getResources();
				return new Resources(rs.getAssets(),rs.getDisplayMetrics(),rs.getConfiguration()){
					@Override
					public InputStream openRawResource(int id){
						return new InputStream(){
							@Override
							public int read() throws IOException{
								throw new IOException("read failed");
							}
						};
					}
				};
			}
		};
		assertThrows(RuntimeException.class,() -> new HMLite(failing,"copy.db",R.raw.sample).init());
		// No partial file may remain, otherwise the next init below could find a broken copy
		// instead of copying the bundled data again.
		assertFalse(app.getDatabasePath("copy.db").exists());
		hm = new HMLite(app,"copy.db",R.raw.sample);
		hm.init();
		assertEquals("ann bob",names());
	}
	
	@Test
	public void insertBothFormsAddRows(){
		SQLiteDatabase db = hm.getDb();
		hm.insert("insert into user(name, age) values(?, ?)",new String[]{"cid","40"});
		// The SQL-string insert leaves the connection open, while the ContentValues insert closes
		// it; names() still reads every row afterwards.
		assertTrue(db.isOpen());
		hm.insert("user",values("dan"));
		assertFalse(db.isOpen());
		assertEquals("ann bob cid dan",names());
	}
	
	@Test
	public void deleteBothFormsRemoveRows(){
		hm.delete("user","name = ?",new String[]{"ann"});
		hm.delete("delete from user where name = ?",new String[]{"bob"});
		assertEquals("",names());
	}
	
	@Test
	public void updateBothFormsChangeRows(){
		hm.update("user",values("amy"),"name = ?",new String[]{"ann"});
		hm.update("update user set name = ? where name = ?",new String[]{"ben","bob"});
		assertEquals("amy ben",names());
	}
	
	@Test
	public void selectOneReadsTheFirstRowInColumnOrder(){
		Map<String,String> row = hm.selectOne("select age, name from user where age > ? order by id",new String[]{"20"});
		// Keys come back in the query's column order, not sorted, and integer columns are read as
		// strings.
		assertEquals(Arrays.asList("age","name"),Arrays.asList(row.keySet().toArray()));
		assertEquals(Arrays.asList("30","ann"),Arrays.asList(row.values().toArray()));
	}
	
	@Test
	public void selectReadsEveryRow(){
		List<Map<String,String>> rows = hm.select("select name, age from user order by age",null);
		assertEquals(2,rows.size());
		// Ordering by age puts bob first, ahead of ann at 30.
		assertEquals("bob",rows.get(0).get("name"));
		assertEquals("30",rows.get(1).get("age"));
	}
	
	@Test
	public void closeDBConnectClosesAndGetDbReopens(){
		SQLiteDatabase db = hm.getDb();
		assertTrue(db.isOpen());
		hm.closeDBConnect();
		assertFalse(db.isOpen());
		assertTrue(hm.getDb().isOpen());
	}
	
	@Test
	public void readsGiveEmptyResultsWhenNoRowOrTheQueryFails(){
		// A query with no matching row gives an empty map, not null.
		assertTrue(hm.selectOne("select * from user where name = ?",new String[]{"zed"}).isEmpty());
		// A failing query is swallowed and gives an empty list.
		assertTrue(hm.select("select * from missing",null).isEmpty());
	}
	
	@Test
	public void valuesFormsSwallowErrorsAndSqlFormsThrow(){
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The ContentValues forms print their errors to stderr instead of throwing, so stderr is
		// captured here and restored in finally.
		System.setErr(new PrintStream(printed));
		try{
			hm.insert("missing",values("x"));
			hm.delete("missing",null,null);
			hm.update("missing",values("x"),null,null);
		}finally{
			System.setErr(err);
		}
		assertTrue(printed.toString().contains("no such table: missing"));
		// The SQL-string forms let SQLException propagate.
		assertThrows(SQLException.class,() -> hm.insert("insert into missing values(?)",new String[]{"x"}));
		assertThrows(SQLException.class,() -> hm.delete("delete from missing where name = ?",new String[]{"x"}));
		assertThrows(SQLException.class,() -> hm.update("update missing set name = ?",new String[]{"x"}));
	}
	
	@Test
	public void secondInitKeepsTheCopiedFile(){
		// A null where clause deletes every row, and the reopened instance still sees the emptied
		// table.
		hm.delete("user",null,null);
		hm = open();
		assertEquals("",names());
	}
}
