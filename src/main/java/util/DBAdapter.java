/*
 * Gives read access to a prebuilt SQLite rate database that ships as an app asset, plus a few
 * writable tables for registration and family members. getAdapter creates the single DBAdapter
 * once, and its open() builds a DatabaseHelper, which copies the asset over DB_PATH +
 * DATABASE_NAME and stores a readable handle in the static mDb that the lookup methods share. Most
 * lookups put a table or column name given by the caller into a SELECT, bind the keys as strings,
 * keep the first column of the last or first matching row, and parse it. getPlanNoFromNewPlan
 * folds a fixed set of 9xx plan numbers onto 8xx numbers before many of these lookups. The write
 * methods replace mDb with the helper's writable handle, and later reads then use that handle.
 */
package util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.FamilyProtectorModal;
import adapter.FamilySignature;

import com.velberio.bliss_norvorix.BmiCalc;
import com.velberio.bliss_norvorix.R;

import fenbetec.IdeaMixConstants;
import fenbetec.PlanModel;

/**
 * Lookups mostly report outcomes through their return value rather than by throwing. No matching
 * row gives 0, or an empty map, array or default string. Many numeric readers return
 * Double.MIN_VALUE when mDb is null or a caught exception occurs; that value is the smallest
 * positive double, not a negative number, so callers must compare against it exactly.
 */
public class DBAdapter {

	/**
	 * This name has three uses: it is the database SQLiteOpenHelper opens, the asset file
	 * copyDataBase reads, and the file name appended to DB_PATH when copying and, below Android P,
	 * when checking.
	 */
	private static final String DATABASE_NAME = "premium_db";

	/**
	 * Given to SQLiteOpenHelper. Because onCreate is empty and onUpgrade only calls it, a change
	 * of version leaves the copied tables exactly as they are.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Kept so that open() can build the helper, which needs it for the asset manager and for the
	 * database directory.
	 */
	private final Context adapterContext;
	private static DBAdapter adapter;
	/**
	 * The directory prefix, set by the constructor. DATABASE_NAME is appended with no separator,
	 * so the path passed in must end with one: "/data/x/databases/" gives
	 * "/data/x/databases/premium_db".
	 */
	private static String DB_PATH;

	/**
	 * Static, so the nested helper can assign it in openDataBase and close it in close(). It
	 * starts as the readable handle and is swapped for the writable one by insertRegisterInfo,
	 * insertFamily and deleteFamily; after that, lookups read through the writable handle.
	 */
	private static SQLiteDatabase mDb;
	/**
	 * A new helper is built on each open(). close(), the reopen path in getAdapter and the write
	 * methods all go through the current one.
	 */
	private DatabaseHelper mDbHelper;

	/**
	 * Only getAdapter calls this, once, so DB_PATH keeps the directory of that first call for the
	 * whole process.
	 */
	private DBAdapter(Context mContext, String file) {
		this.adapterContext = mContext;
		DB_PATH = file;
	}

	/**
	 * Only the first call's context and path are used. Later calls return the same instance and
	 * ignore their arguments; when close() has closed its database, it is opened again (not copied).
	 */
	public static DBAdapter getAdapter(Context context, String databasePath) {

		if (adapter == null) {
			adapter = new DBAdapter(context, databasePath);
			adapter.open();
		} else if (mDb != null && !mDb.isOpen()) {
			// openDataBase reassigns the static mDb, so the handle that close() closed is replaced
			// by a fresh one rather than revived.
			adapter.mDbHelper.openDataBase();
		}
		return adapter;
	}

	/**
	 * Each call builds a new helper and, through createDataBase, copies the asset over the
	 * database file again before opening it. The returned adapter is this same instance.
	 */
	public DBAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(adapterContext);
		try {
			mDbHelper.createDataBase();
		} catch (Exception ioe) {
			// createDataBase reports copy failures as java.lang.Error. This catch (Exception) does
			// not intercept an Error, so those reach the caller unchanged; only Exceptions raised
			// while creating become this new Error.
			throw new Error("Unable to create database");
		}
		try {
			mDbHelper.openDataBase();
		} catch (SQLException sqle) {
			// The SQLException from opening is passed on unchanged, so the caller sees the
			// original cause.
			throw sqle;
		}
		return this;
	}

	/*
	 * Retrieves Basic Premium factor
	 */
	public double getBasicPremiumFactor(String planNumber, String age,
			String term, String ppt, String tableName, String mode) {
		double premiumFactor;
		// The mapping runs before any plan test, so a caller passing "934" is handled by the "834"
		// checks below.
		planNumber = getPlanNoFromNewPlan(planNumber);

		String premium = null;
		if (null != mDb) {
			try {
				// Plan 2 is keyed on plan and age only. When that matches more than one row, the
				// lookup is narrowed by term and ppt through the five-argument reader. With
				// exactly one row its PREMIUM is used, and with none the result is 0.
				if (planNumber.equals("2")) {
					String query = "SELECT PREMIUM FROM " + tableName
							+ " WHERE plan = ? and age = ?";
					String[] args = { planNumber, age };
					Cursor c = mDb.rawQuery(query, args);
					if (c != null && c.getCount() > 1) {
						premiumFactor = readBPFactorFromDB(planNumber, age,
								term, ppt, tableName);

						return premiumFactor;
					}
					if (c != null) {
						if (c.moveToFirst()) {
							premium = c.getString(0);
						}
					}
					return premium != null ? Double.parseDouble(premium) : 0;
				} else if (!planNumber.equals("834") && !planNumber.equals("934")
						&& !planNumber.equals("861")
						&& !planNumber.equals("859")) {
					// Plans other than 834, 934, 861 and 859 reach this branch. Plan 853 with a
					// mode containing "Option Two", and plan 863 with any mode, go to the
					// six-argument reader, where mode chooses a column or aperiod. The rest use
					// the five-argument reader, which takes no mode.
					if (planNumber.equals("853")
							&& mode.contains("Option Two")) {
						premiumFactor = readBPFactorFromDB(planNumber, age,
								term, ppt, tableName, mode);
						return premiumFactor;
					} else if (planNumber.equals("863")) {
						premiumFactor = readBPFactorFromDB(planNumber, age,
								term, ppt, tableName, mode);
						return premiumFactor;
					}
					premiumFactor = readBPFactorFromDB(planNumber, age, term,
							ppt, tableName);
					return premiumFactor;
				}
				// Plans 834 (934 maps to it), 861 and 859 reach this call. The six-argument reader
				// picks aperiod from mode for 861 and 859, and for 834 binds mode against the
				// PREMIUM2 column in its final branch.
				premiumFactor = readBPFactorFromDB(planNumber, age, term, ppt,
						tableName, mode);
				return premiumFactor;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached when mDb is null or when an exception was caught above.
		return Double.MIN_VALUE;
	}

	/*
	 * Retrieves Basic Premium factor
	 */
	public double read905FactorFromDB(PlanModel model) {

		String premium = null;
		if (null != mDb) {
			try {
				// Gender decides the column. "Male" in any letter case reads MALE, and any other
				// non-null value reads FEMALE.
				String gender = model.getGender();
				String query = null;

				if (gender.equalsIgnoreCase("Male")) {
					query = "SELECT MALE FROM " + model.getBPTableName()
							+ " WHERE option = ? and age = ? and term = ? ";
				} else {
					query = "SELECT FEMALE FROM " + model.getBPTableName()
							+ " WHERE option = ? and age = ? and term = ? ";
				}

				// The binding order follows the placeholders: benefit option to option, then age
				// and term as decimal strings. For example, age 35 and term 20 bind "35" and "20".
				String[] args = { model.getBenefitOption(),
						String.valueOf(model.getAge()),
						String.valueOf(model.getTerm()) };
				Cursor c = mDb.rawQuery(query, args);

				// When several rows match, the loop leaves the value of the last one.
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							premium = c.getString(0);
						} while (c.moveToNext());
					}
				}

				// Gives 0 with no row. Only SQLiteException is caught below, so a value that does
				// not parse escapes as NumberFormatException instead of giving Double.MIN_VALUE.
				return premium != null ? Double.parseDouble(premium) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		return Double.MIN_VALUE;
	}

	/*
	 * Retrieves second Premium factor
	 */
	public double getSecondPremiumFactor(String planNumber, String age,
			String term, String ppt, String tableName, String mode) {
		double premiumFactor;
		// The same mapping as in getBasicPremiumFactor, so a "934" input is compared below as
		// "834".
		planNumber = getPlanNoFromNewPlan(planNumber);

		String premium = null;
		if (null != mDb) {
			try {
				// Plan 186 reads PREMIUM2 on all four keys. If that still yields more than one
				// row, the five-argument reader is used instead, and it reads PREMIUM on the same
				// keys, so the result then comes from the other column.
				if (planNumber.equals("186")) {
					String query = "SELECT PREMIUM2 FROM " + tableName
							+ " WHERE plan = ? and age = ? and Term=? and ppt=?";
					String[] args = { planNumber, age, term, ppt };

					Cursor c = mDb.rawQuery(query, args);
					if (c != null && c.getCount() > 1) {
						premiumFactor = readBPFactorFromDB(planNumber, age,
								term, ppt, tableName);
						return premiumFactor;
					}
					if (c != null) {
						if (c.moveToFirst()) {
							premium = c.getString(0);
						}
					}

					return premium != null ? Double.parseDouble(premium) : 0;
				} else if (!planNumber.equals("834")
						&& !planNumber.equals("934")) {
					premiumFactor = readBPFactorFromDB(planNumber, age, term,
							ppt, tableName);
					return premiumFactor;
				}
				premiumFactor = readBPFactorFromDB(planNumber, age, term, ppt,
						tableName, mode);
				return premiumFactor;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	/**
	 * Rate lookup where mode selects the row set. For 861, a mode containing "Option A" or "Option
	 * 1" gives aperiod 1, and "Option B" or "Option 2" gives aperiod 2. 859 and 863 compare exact
	 * mode strings, and 853 switches to column PREMIUM2. Every other plan, and an 861 mode naming
	 * neither option, treats mode as the PREMIUM2 value to match.
	 */
	private double readBPFactorFromDB(String scheme, String age, String term,
			String ppt, String tableName, String mode) {

		// Mapping again does no harm, because the numbers it produces are never among its inputs,
		// so an already mapped plan passes through unchanged.
		scheme = getPlanNoFromNewPlan(scheme);
		String premium = null;
		if (null != mDb) {
			try {
				Cursor c = null;

				String query = null;

				// The A/1 test comes first, so a mode containing both "Option A" and "Option 2"
				// gets aperiod 1.
				if (scheme.equalsIgnoreCase("861")
						&& (mode.contains("Option A") || mode
								.contains("Option 1"))) {
					query = "SELECT PREMIUM FROM "
							+ tableName
							+ " WHERE plan = ? and age = ? and term = ? and ppt = ? and aperiod = 1";
					String[] args = { scheme, age, term, ppt };
					c = mDb.rawQuery(query, args);
				} else if (scheme.equalsIgnoreCase("861")
						&& (mode.contains("Option B") || mode
								.contains("Option 2"))) {
					query = "SELECT PREMIUM FROM "
							+ tableName
							+ " WHERE plan = ? and age = ? and term = ? and ppt = ? and aperiod = 2";
					String[] args = { scheme, age, term, ppt };
					c = mDb.rawQuery(query, args);
				} else if (scheme.equalsIgnoreCase("859")) {

					// The 859 bands work as follows. Mode "3" with ppt "10" gives aperiod 3, mode
					// "3" with ppt "5" gives 4, and mode "2" gives 2. Anything else gives 1, so
					// mode "3" with ppt "7" falls through to aperiod 1.
					if (mode.equals("3") && ppt.equals("10")) {
						query = "SELECT PREMIUM FROM "
								+ tableName
								+ " WHERE plan = ? and age = ? and term = ? and ppt = ? and aperiod = 3";
					} else if (mode.equals("3") && ppt.equals("5")) {
						query = "SELECT PREMIUM FROM "
								+ tableName
								+ " WHERE plan = ? and age = ? and term = ? and ppt = ? and aperiod = 4";
					} else if (mode.equals("2")) {
						query = "SELECT PREMIUM FROM "
								+ tableName
								+ " WHERE plan = ? and age = ? and term = ? and ppt = ? and aperiod = 2";
					} else {
						query = "SELECT PREMIUM FROM "
								+ tableName
								+ " WHERE plan = ? and age = ? and term = ? and ppt = ? and aperiod = 1";
					}
					String[] args = { scheme, age, term, ppt };
					c = mDb.rawQuery(query, args);
				} else if (scheme.equalsIgnoreCase("863")) {

					// For 863, a mode of exactly "1" gives aperiod 1, and any other mode gives
					// aperiod 2.
					if (mode.equals("1")) {
						query = "SELECT PREMIUM FROM "
								+ tableName
								+ " WHERE plan = ? and age = ? and term = ? and ppt = ? and aperiod = 1";
					} else {
						query = "SELECT PREMIUM FROM "
								+ tableName
								+ " WHERE plan = ? and age = ? and term = ? and ppt = ? and aperiod = 2";
					}
					String[] args = { scheme, age, term, ppt };
					c = mDb.rawQuery(query, args);

				} else if (scheme.equalsIgnoreCase("853")) {
					// Plan 853 reads the PREMIUM2 column on the four keys; mode plays no further
					// part in the query.
					query = "SELECT PREMIUM2 FROM "
							+ tableName
							+ " WHERE plan = ? and age = ? and term = ? and ppt = ?";
					String[] args = { scheme, age, term, ppt };
					c = mDb.rawQuery(query, args);
				} else {
					// Here mode is the fifth bound value, compared with the PREMIUM2 column rather
					// than selecting it. For example, plan 834 with mode "X" reads PREMIUM where
					// PREMIUM2 = 'X'.
					query = "SELECT PREMIUM FROM "
							+ tableName
							+ " WHERE plan = ? and age = ? and term = ? and ppt = ? and PREMIUM2 = ?";
					String[] args = { scheme, age, term, ppt, mode };
					c = mDb.rawQuery(query, args);
				}

				// With several matching rows the last one's value is kept; with none, premium
				// stays null and the result is 0.
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							premium = c.getString(0);
						} while (c.moveToNext());
					}
				}

				// Only SQLiteException is caught, so a PREMIUM that does not parse propagates as
				// NumberFormatException.
				return premium != null ? Double.parseDouble(premium) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		return Double.MIN_VALUE;
	}

	/**
	 * Five-key variant that matches plan, age, term and ppt, with per-plan changes to the column
	 * or to the set of keys.
	 */
	private double readBPFactorFromDB(String scheme, String age, String term,
			String ppt, String tableName) {
		scheme = getPlanNoFromNewPlan(scheme);

		String premium = null;
		if (null != mDb) {
			try {
				String query = null;
				Cursor c = null;

				// Plan 165 reads SUM instead of PREMIUM.
				if (scheme.equalsIgnoreCase("165")) {
					query = "SELECT SUM FROM " + tableName
							+ " WHERE plan = ? and age = ? and term = ? and ppt = ?";
					String[] args = { scheme, age, term, ppt };
					c = mDb.rawQuery(query, args);
				} else if (scheme.equalsIgnoreCase("178")) {
					// Plan 178 binds the term argument to the aperiod column, so for this plan the
					// caller's term value names the row's aperiod.
					query = "SELECT PREMIUM FROM " + tableName
							+ " WHERE plan = ? and age = ? and aperiod = ? and ppt = ?";
					String[] args = { scheme, age, term, ppt };
					c = mDb.rawQuery(query, args);
				} else if (scheme.equalsIgnoreCase("171")) {
					// Plan 171 leaves ppt out: only plan, age and term are bound.
					query = "SELECT PREMIUM FROM " + tableName
							+ " WHERE plan = ? and age = ? and term = ? ";
					String[] args = { scheme, age, term };
					c = mDb.rawQuery(query, args);
				} else {
					query = "SELECT PREMIUM FROM " + tableName
							+ " WHERE plan = ? and age = ? and term = ? and ppt = ?";
					String[] args = { scheme, age, term, ppt };
					c = mDb.rawQuery(query, args);
				}

				// The last matching row wins; with no match the method returns 0.
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							premium = c.getString(0);
						} while (c.moveToNext());
					}
				}
				return premium != null ? Double.parseDouble(premium) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	/*
	 * Retrieves DAB Premium factor
	 */
	public double getDAB_special(String tableName, String term, String ppt) {
		String rate = null;
		if (null != mDb) {
			try {
				String query;
				Cursor c;
				// Keyed on term and ppt only. The last matching rate wins and no match gives 0.
				query = "SELECT rate FROM " + tableName
						+ " WHERE term = ? and ppt = ?";
				String[] args = { term, ppt };
				c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							rate = c.getString(0);
						} while (c.moveToNext());
					}
				}
				return rate != null ? Double.parseDouble(rate) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	/*
	 * Rerieves CIR factor
	 */
	public double getCIRFactor(String age, String term, String ppt,
			String tableName) {
		String rate = null;
		if (null != mDb) {
			try {
				String query;
				Cursor c;
				// There is no plan key here; the table alone decides which plan's rates are read.
				// The last matching row wins, and none gives 0.
				query = "SELECT premium FROM " + tableName
						+ " WHERE age = ? and term = ? and ppt = ?";
				String[] args = { age, term, ppt };
				c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							rate = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return rate != null ? Double.parseDouble(rate) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	/*
	 * Retrieves the rate for plan, age, term and ppt from the given table
	 */
	public double readAgeExBPFactor(String plan, String age, String term,
			String ppt, String tableName) {
		// Mapped first, so "920" is looked up as "820".
		plan = getPlanNoFromNewPlan(plan);
		String rate = null;
		if (null != mDb) {
			try {
				String query = "SELECT rate FROM " + tableName
						+ " WHERE plan = ? and age = ? and term = ? and ppt = ?";
				String[] args = { plan, age, term, ppt };
				Cursor c = mDb.rawQuery(query, args);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							rate = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return rate != null ? Double.parseDouble(rate) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	public double getCirFactor(String tableName, String plan, String age,
			String term, String ppt, String gender) {

		String rate = null;
		if (null != mDb) {
			try {
				String query = null;

				// Plan 933 skips the mapping and is matched as itself. Any other plan is mapped,
				// so "920" is looked up as "820".
				if (!plan.equals("933"))
					plan = getPlanNoFromNewPlan(plan);

				// The plan column holds a comma-separated list. An entry matches when the list
				// equals it or it is preceded or followed by a comma, e.g. "820" in "814,820".
				query = "SELECT Rate FROM " + tableName + " WHERE plan like '%"
						+ plan + "%' and (plan like '%," + plan
						+ "%' or plan like '%" + plan + ",%' or plan like '%,"
						+ plan + ",%' or plan like '" + plan
						+ "') and age = ? and term = ? and ppt = ? and gender = ?";
				// These fill the four placeholders after the plan text: age, term, ppt, then
				// gender.
				String[] args = { age, term, ppt, gender };

				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							rate = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return rate != null ? Double.parseDouble(rate) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		return Double.MIN_VALUE;
	}

	public double getTermRiderFactor(String age, String term, String prtm,
			String tableName) {
		String rate = null;
		if (null != mDb) {
			try {
				// prtm is bound to the premterm column. The last matching rate wins and no match
				// gives 0.
				String query = "SELECT rate FROM " + tableName
						+ " WHERE age = ? and term = ? and premterm = ?";
				String[] args = { age, term, prtm };
				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							rate = c.getString(0);
						} while (c.moveToNext());
					}
				}
				return rate != null ? Double.parseDouble(rate) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	public double getTermRiderFactor1(String age, String term,
			String tableName) {
		String rate = null;
		if (null != mDb) {
			try {
				String query = "";

				// Term "5" reads RATE5 and term "10" reads RATE10, each keyed by age alone.
				if (term.equals("5")) {
					query = "SELECT RATE5 FROM " + tableName + " WHERE age = ? ";
				} else if (term.equals("10")) {
					query = "SELECT RATE10 FROM " + tableName + " WHERE age = ? ";
				}

				String[] args = { age };
				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							rate = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return rate != null ? Double.parseDouble(rate) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	public void close() {
		// This closes the shared mDb through the helper. The singleton adapter itself stays in
		// place, and the next getAdapter call opens the database again.
		mDbHelper.close();
	}

	/**
	 * Fixed to table PWB_860. The page is tested against each row's FROMPAGE to TOPAGE range
	 * rather than matched exactly, and the ppt argument selects rows by TERM.
	 */
	public double getPWBFactorForBimaJyoti(String page, String term,
			String ppt) {
		String rate = null;
		if (null != mDb) {
			try {
				Cursor c;

				// All rows whose TERM is the ppt are scanned. The last row whose page range contains
				// the given page wins.
				String query = "SELECT * FROM " + "PWB_860"
						+ " WHERE TERM = ?";

				String[] args = { ppt };
				c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							// Columns are found by name, so their position in PWB_860 does not
							// matter. InRange takes (value, upper, lower): page "30" against
							// FROMPAGE 25 and TOPAGE 35 calls InRange(30, 35, 25), which is true.
							double val1 = c.getDouble(c
									.getColumnIndex("FROMPAGE"));
							double val2 = c.getDouble(c
									.getColumnIndex("TOPAGE"));

							// page is parsed once per row. A non-numeric page throws
							// NumberFormatException, which the SQLiteException catch does not
							// stop.
							if (InRange(Double.parseDouble(page), val2, val1)) {
								rate = c.getString(c.getColumnIndex("RATE"));
							}

						} while (c.moveToNext());
					}
				}

				// Gives 0 when no row's range holds the page.
				return rate != null ? Double.parseDouble(rate) : 0;

			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	public double getPWBFactor(String age, String term, String ppt,
			String tableName) {
		String rate = null;
		if (null != mDb) {
			try {
				String query;
				Cursor c;
				// Keyed on age, term and ppt of the given table. The last matching row wins and
				// none gives 0.
				query = "SELECT premium FROM " + tableName
						+ " WHERE age = ? and term = ? and ppt = ?";
				String[] args = { age, term, ppt };
				c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							rate = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return rate != null ? Double.parseDouble(rate) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	/**
	 * Opens premium_db in the app's database directory. onCreate and onUpgrade add nothing,
	 * because all tables come from the asset that createDataBase copies in.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Used for the asset manager in copyDataBase and to build the probe helper in
		 * checkDataBase.
		 */
		Context helperContext;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.helperContext = context;
		}

		/**
		 * Empty, because the schema and rows arrive with the copied asset file.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only forwards to the empty onCreate, so an upgrade leaves the file untouched.
			onCreate(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			// Runs for every handle this helper opens, including the reopen after close() and the
			// writable handles, so none of them uses write-ahead logging.
			super.onOpen(db);
			db.disableWriteAheadLogging();
		}

		/**
		 * Creates a empty database on the system and rewrites it with your own
		 * database.
		 * */
		public void createDataBase() {
			// Both branches copy the asset, so each call replaces the file at DB_PATH +
			// DATABASE_NAME with the asset's contents. On Android P and later, checkDataBase
			// creates the file itself, so it returns true whenever that open succeeds and the
			// first branch is taken.
			boolean dbExist = checkDataBase();
			if (dbExist) {
				// The bundled database is copied over the existing one.
				try {
					copyDataBase();
				} catch (IOException e) {
					// Wrapped as java.lang.Error, which the catch (Exception) in open() lets
					// through unchanged.
					throw new Error("Error copying database");
				}
			} else {
				// By calling this method and empty database will be created into
				// the default system path
				// of your application so we are gonna be able to overwrite that
				// database with our database.
				getReadableDatabase();
				try {
					copyDataBase();
				} catch (IOException e) {
					throw new Error("Error copying database");
				}
			}
		}

		/**
		 * Check if the database already exists.
		 * 
		 * @return true if it exists, false if it doesn't
		 */
		private boolean checkDataBase() {
			// Stays null until an open succeeds, and whether it is null is the result.
			SQLiteDatabase checkDB = null;
			try {
				String myPath;
				// From Android P on, the path comes from a second helper's readable handle, which
				// also creates an empty database there if none exists. Before P, the path is
				// DB_PATH + DATABASE_NAME.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					SQLiteOpenHelper helper = new DatabaseHelper(helperContext);
					SQLiteDatabase newdb = helper.getReadableDatabase();
					myPath = newdb.getPath();
				} else {
					myPath = DB_PATH + DATABASE_NAME;
				}
				checkDB = SQLiteDatabase
						.openDatabase(myPath, null,
								SQLiteDatabase.OPEN_READWRITE);
				// The probe handle also runs without write-ahead logging, like the handles opened
				// through onOpen.
				checkDB.disableWriteAheadLogging();
			} catch (SQLiteException e) {
				// A failed open is printed and leaves checkDB null, so the method returns false.
				e.printStackTrace();
			}

			if (checkDB != null) {
				// The probe handle is closed before returning; only the yes or no answer is kept.
				checkDB.close();
			}
			return checkDB != null ? true : false;
		}

		/**
		 * Copies your database from your local assets-folder to the just
		 * created empty database in the system folder, from where it can be
		 * accessed and handled. This is done by transfering bytestream.
		 * */
		private void copyDataBase() throws IOException {
			// The asset has the same name as the database. Bytes are copied in 1024-byte chunks
			// until read returns -1 at the end of the stream.
			InputStream mInput = helperContext.getAssets().open(DATABASE_NAME);
			// The target is DB_PATH + DATABASE_NAME, built from the path given to the first
			// getAdapter call.
			String outFileName = DB_PATH + DATABASE_NAME;
			OutputStream mOutput = new FileOutputStream(outFileName);
			byte[] mBuffer = new byte[1024];
			int mLength;
			while ((mLength = mInput.read(mBuffer)) > 0) {
				mOutput.write(mBuffer, 0, mLength);
			}
			mOutput.flush();
			mOutput.close();
			mInput.close();
		}

		// Open the database, so we can query it
		public void openDataBase() throws SQLException {
			// Assigns the outer class's static mDb, which the lookups read. Getting the handle
			// also runs onOpen, so write-ahead logging is off.
			mDb = this.getReadableDatabase();

		}

		@Override
		public synchronized void close() {
			if (mDb != null) {
				mDb.close();
			}
			super.close();
		}
	}

	/**
	 * For rider ids 1, 2 and 3 of slridermas, collects the limits from rows whose applicableplans
	 * list holds planNo, using the same comma-list match as getCirFactor. planNo is matched as
	 * given, without mapping. Every id gets an inner map, empty when nothing matches, e.g.
	 * {1={...}, 2={}, 3={...}}.
	 */
	public Map<Integer, Map<Integer, String>> getRiderDefaults(String tableName,
			String planNo) {

		Map<Integer, Map<Integer, String>> mainMap = new HashMap<Integer, Map<Integer, String>>();

		if (null != mDb) {
			try {

				// ridername is selected, but only columns 1 to 9 are stored here;
				// getRiderDefaultsInfo also keeps column 0.
				String query = "select ridername, minsum,maxsum,minage,maxage,riderceasingage,minterm,"
						+ "maxterm,multiples,applicablemodes from slridermas where applicableplans like '%"
						+ planNo
						+ "%'"
						+ " and (applicableplans like '%,"
						+ planNo
						+ "%' or applicableplans like '%"
						+ planNo
						+ ",%' or applicableplans like '%,"
						+ planNo
						+ ",%' or applicableplans like '"
						+ planNo
						+ "')" + " and riderid = ?";

				// The same query text runs three times, with riderid bound to 1, 2 and 3 in turn.
				for (int i = 1; i <= 3; i++) {
					Map<Integer, String> innerMap = new HashMap<Integer, String>();
					String[] args = { String.valueOf(i) };
					Cursor c = mDb.rawQuery(query, args);

					if (c != null) {
						if (c.moveToFirst()) {
							// If several rows match one id, each put overwrites the one before, so
							// the values of the last row are kept.
							do {
								innerMap.put(IdeaMixConstants.MIN_SUM, c.getString(1));
								innerMap.put(IdeaMixConstants.MAX_SUM, c.getString(2));
								innerMap.put(IdeaMixConstants.MIN_AGE, c.getString(3));
								innerMap.put(IdeaMixConstants.MAX_AGE, c.getString(4));
								innerMap.put(IdeaMixConstants.AGE_TERM, c.getString(5));
								innerMap.put(IdeaMixConstants.MIN_TERM, c.getString(6));
								innerMap.put(IdeaMixConstants.MAX_TERM, c.getString(7));
								innerMap.put(IdeaMixConstants.MULTIPLES, c.getString(8));
								innerMap.put(IdeaMixConstants.APPLICABLE_MODES, c.getString(9));

							} while (c.moveToNext());
						}
					}

					mainMap.put(i, innerMap);
				}

			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		// An SQLiteException keeps the ids already filled; a null mDb gives an empty map.
		return mainMap;
	}

	/**
	 * Same lookup as getRiderDefaults, with the same comma-list match on an unmapped planNo, plus
	 * the rider name.
	 */
	public Map<Integer, Map<Integer, String>> getRiderDefaultsInfo(
			String tableName, String planNo) {

		Map<Integer, Map<Integer, String>> mainMap = new HashMap<>();

		if (null != mDb) {
			try {

				String query = "select ridername, minsum,maxsum,minage,maxage,riderceasingage,minterm,"
						+ "maxterm,multiples,applicablemodes from slridermas where applicableplans like '%"
						+ planNo
						+ "%'"
						+ " and (applicableplans like '%,"
						+ planNo
						+ "%' or applicableplans like '%"
						+ planNo
						+ ",%' or applicableplans like '%,"
						+ planNo
						+ ",%' or applicableplans like '"
						+ planNo
						+ "')" + " and riderid = ?";

				for (int i = 1; i <= 3; i++) {
					Map<Integer, String> innerMap = new HashMap<>();
					String[] args = { String.valueOf(i) };
					Cursor c = mDb.rawQuery(query, args);

					if (c != null) {
						if (c.moveToFirst()) {
							do {
								// RIDER_NAME holds ridername. The other keys match getRiderDefaults.
								innerMap.put(IdeaMixConstants.RIDER_NAME, c.getString(0));
								innerMap.put(IdeaMixConstants.MIN_SUM, c.getString(1));
								innerMap.put(IdeaMixConstants.MAX_SUM, c.getString(2));
								innerMap.put(IdeaMixConstants.MIN_AGE, c.getString(3));
								innerMap.put(IdeaMixConstants.MAX_AGE, c.getString(4));
								innerMap.put(IdeaMixConstants.AGE_TERM, c.getString(5));
								innerMap.put(IdeaMixConstants.MIN_TERM, c.getString(6));
								innerMap.put(IdeaMixConstants.MAX_TERM, c.getString(7));
								innerMap.put(IdeaMixConstants.MULTIPLES, c.getString(8));
								innerMap.put(IdeaMixConstants.APPLICABLE_MODES, c.getString(9));

							} while (c.moveToNext());
						}
					}

					// Each id is stored even when no row matched, as an empty map.
					mainMap.put(i, innerMap);
				}

			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		return mainMap;
	}

	public Map<Integer, String> getPlanDefaults(String tableName, String planNo) {

		// The last matching row wins. When none matches, or mDb is null, the map is empty rather
		// than null.
		Map<Integer, String> mainMap = new HashMap<Integer, String>();

		if (null != mDb) {
			try {
				// planNo is used without alias mapping.
				String query = "select planname,type,y_rebate,h_rebate,minsum,maxsum,minterm,maxterm,minage,maxage,modes,st from "
						+ tableName + " where plan=?";

				String[] args = { planNo };

				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {

							mainMap.put(IdeaMixConstants.PLAN_NAME, c.getString(0)); // planname
							mainMap.put(IdeaMixConstants.PLAN_TYPE, c.getString(1)); // type
							mainMap.put(IdeaMixConstants.Y_REBATE, c.getString(2)); // y_rebate
							mainMap.put(IdeaMixConstants.H_REBATE, c.getString(3)); // h_rebate
							mainMap.put(IdeaMixConstants.MIN_SUM, c.getString(4)); // minsum
							mainMap.put(IdeaMixConstants.MAX_SUM, c.getString(5)); // maxsum
							mainMap.put(IdeaMixConstants.MIN_TERM, c.getString(6)); // minterm
							mainMap.put(IdeaMixConstants.MAX_TERM, c.getString(7)); // maxterm
							mainMap.put(IdeaMixConstants.MIN_AGE, c.getString(8)); // minage
							mainMap.put(IdeaMixConstants.MAX_AGE, c.getString(9)); // maxage
							mainMap.put(IdeaMixConstants.APPLICABLE_MODES, c.getString(10)); // modes
							// SERVICE_TAX holds st. AGE_TERM and MULTIPLES are not filled by this method.
							mainMap.put(IdeaMixConstants.SERVICE_TAX, c.getString(11));
						} while (c.moveToNext());
					}
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return mainMap;
	}

	public Map<Integer, String> getPlanDefaultsInfo(String tableName, String planNo) {

		// Same as getPlanDefaults with three more columns. planNo is also used here as given, and
		// the last matching row wins.
		Map<Integer, String> mainMap = new HashMap<>();

		if (null != mDb) {
			try {
				String query = "select planname,type,y_rebate,h_rebate,minsum,maxsum,minterm,maxterm,minage,maxage,modes,st,profits,loan,bdlean from "
						+ tableName + " where plan=?";

				String[] args = { planNo };

				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {

							mainMap.put(IdeaMixConstants.PLAN_NAME, c.getString(0)); // planname
							mainMap.put(IdeaMixConstants.PLAN_TYPE, c.getString(1)); // type
							mainMap.put(IdeaMixConstants.Y_REBATE, c.getString(2)); // y_rebate
							mainMap.put(IdeaMixConstants.H_REBATE, c.getString(3)); // h_rebate
							mainMap.put(IdeaMixConstants.MIN_SUM, c.getString(4)); // minsum
							mainMap.put(IdeaMixConstants.MAX_SUM, c.getString(5)); // maxsum
							mainMap.put(IdeaMixConstants.MIN_TERM, c.getString(6)); // minterm
							mainMap.put(IdeaMixConstants.MAX_TERM, c.getString(7)); // maxterm
							mainMap.put(IdeaMixConstants.MIN_AGE, c.getString(8)); // minage
							mainMap.put(IdeaMixConstants.MAX_AGE, c.getString(9)); // maxage
							mainMap.put(IdeaMixConstants.APPLICABLE_MODES, c.getString(10)); // modes
							// PROFIT, LOAN and BACKDATE extend the getPlanDefaults layout with
							// profits, loan and bdlean.
							mainMap.put(IdeaMixConstants.SERVICE_TAX, c.getString(11)); // st
							mainMap.put(IdeaMixConstants.PROFIT, c.getString(12)); // profit
							mainMap.put(IdeaMixConstants.LOAN, c.getString(13)); // loan
							mainMap.put(IdeaMixConstants.BACKDATE, c.getString(14)); // bdlean
						} while (c.moveToNext());
					}
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return mainMap;
	}

	/**
	 * Looks up the rebate of the row whose minsa to maxsa band contains sum, with minsa above 0.
	 * sum is written into the SQL as a decimal integer, so sum 250000 matches a row with minsa
	 * 200000 and maxsa 499999. The last matching row wins; no match, a null mDb or any exception
	 * gives 0.
	 */
	public double getSumRebateValues(String tableName, String plan, int sum) {
		double rebate = 0;
		plan = getPlanNoFromNewPlan(plan);

		if (null != mDb) {
			try {
				String query1;
				Cursor c;

				query1 = "select rebate from " + tableName
						+ " where plan=? and minsa <= " + sum + " and maxsa >= "
						+ sum + " and minsa > 0";

				String[] args1 = { plan };

				c = mDb.rawQuery(query1, args1);

				if (c != null) {
					if (c.moveToFirst()) {
						do {

							rebate = c.getDouble(0); // rebate
						} while (c.moveToNext());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rebate;
	}

	/**
	 * Same band test plus an exact ppt, which is also written into the SQL. The minsa > 0
	 * condition is not applied in this overload.
	 */
	public double getSumRebateValues(String tableName, String plan, int sum,
			int ppt) {
		double rebate = 0;
		plan = getPlanNoFromNewPlan(plan);

		if (null != mDb) {
			try {
				Cursor c;

				String query = "select rebate from " + tableName
						+ " where plan=? and minsa <= " + sum + " and maxsa >= "
						+ sum + " and ppt = " + ppt;

				String[] args = { plan };

				c = mDb.rawQuery(query, args);

				if (c != null) {

					if (c.moveToFirst()) {
						do {
							rebate = c.getDouble(0); // rebate

						} while (c.moveToNext());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rebate;
	}

	public double getSumRebateValues855(PlanModel model) {
		double rebate = 0;

		// The sum assured is truncated to int before it is written into the SQL, so 250000.75
		// becomes 250000.
		int sumAssured = (int) model.getSumAssured();

		int age = model.getAge();

		// Ages are replaced by the top of their band: 18–30 become 30, 31–50 become 50 and 51–99
		// become 99, so 42 becomes 50. Ages outside 18–99 are used as they are.
		if (age >= 18 && age <= 30) {
			age = 30;
		} else if (age >= 31 && age <= 50) {
			age = 50;
		} else if (age >= 51 && age <= 99) {
			age = 99;
		}

		if (null != mDb) {
			try {
				String query;
				Cursor c;

				query = "select rebate from "
						+ model.getSumRebateTableName()
						+ " where plan = ? and ppt = ? and minsa <= "
						+ sumAssured + " and maxsa >= " + sumAssured
						+ " and strmode like '" + model.getBenefitOption()
						+ "'";

				// The banded age goes into the second placeholder, which the query compares with
				// the ppt column. The plan number is used as the model gives it, without mapping,
				// and the benefit option is written into the strmode LIKE pattern.
				String[] args = { model.getPlanNo(), String.valueOf(age) };

				c = mDb.rawQuery(query, args);

				if (c != null) {

					if (c.moveToFirst()) {
						do {
							rebate = c.getDouble(0); // rebate
						} while (c.moveToNext());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rebate;
	}

	public double getSumRebateValues(String tableName, String plan, int sum,
			String mode) {
		double rebate = 0;
		String t_mode = "";
		plan = getPlanNoFromNewPlan(plan);

		// t_mode is chosen as follows. Plan 175 uses an empty mode. Plans 807, 178, 818, 853 and
		// 863 use "S" for a mode of "Single" in any letter case and "O" otherwise. Plan 136 uses
		// "I", and any other plan keeps the empty string. The plan is mapped first, so "953" stays
		// as it is but "920" becomes "820".
		if (plan.equals("175"))
			t_mode = "";
		else if (plan.equals("807") || plan.equals("178")
				|| plan.equals("818") || plan.equals("853")
				|| plan.equals("863")) {

			if (mode.equalsIgnoreCase("Single")) {
				t_mode = "S";
			} else {
				t_mode = "O";
			}
		} else if (plan.equals("136")) {
			t_mode = "I";
		}

		if (null != mDb) {
			try {
				String query1;
				Cursor c;

				// With an empty t_mode the LIKE pattern is '', which matches only rows whose
				// strMode is the empty string.
				query1 = "select rebate from " + tableName
						+ " where plan=? and minsa <= " + sum + " and maxsa >= "
						+ sum + " and strMode like '" + t_mode + "'";

				String[] args1 = { plan };

				c = mDb.rawQuery(query1, args1);

				if (c != null) {

					if (c.moveToFirst()) {
						do {
							rebate = c.getDouble(0); // rebate
						} while (c.moveToNext());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rebate;
	}

	/**
	 * Here plan is used as given, with no mapping. mode goes into the LIKE pattern directly, and
	 * ppt is matched exactly.
	 */
	public double getSumRebateValues(String tableName, String plan, int sum,
			int ppt, String mode) {
		double rebate = 0;

		if (null != mDb) {
			try {
				Cursor c;

				String query = "select rebate from " + tableName
						+ " where plan=? and minsa <= " + sum + " and maxsa >= "
						+ sum + " and strMode like '" + mode + "'" + " and ppt = "
						+ ppt;

				String[] args = { plan };

				c = mDb.rawQuery(query, args);

				if (c != null) {

					if (c.moveToFirst()) {
						do {
							rebate = c.getDouble(0); // rebate
						} while (c.moveToNext());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rebate;
	}

	/**
	 * Parameters arrive as (ppt, term) but are bound as term then ppt, matching the placeholders.
	 * Only the first row is read; no row, a null mDb or any exception gives 0.0.
	 */
	public double getSurrenderFactor(int ppt, int term, String tableName) {
		double rate = 0.0;

		if (null != mDb) {
			try {
				Cursor c;

				String query = "select RATE from " + tableName
						+ " where term = ? and ppt = ?";

				String[] args = { String.valueOf(term), String.valueOf(ppt) };

				c = mDb.rawQuery(query, args);

				if (c != null) {

					if (c.moveToFirst()) {
						rate = c.getDouble(0);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rate;
	}

	public double getSurrenderFactor_850(int age, String tableName,
			String column) {
		double rate = 0.0;

		if (null != mDb) {
			try {
				Cursor c;

				// column is written into the SQL, so it selects which rate column of the table is
				// read for the age. Only the first row is used.
				String query = "select " + column + " from " + tableName
						+ " where age = ?";

				String[] args = { String.valueOf(age) };

				c = mDb.rawQuery(query, args);

				if (c != null) {

					if (c.moveToFirst()) {
						rate = c.getDouble(0);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rate;
	}

	public double getSurrenderFactor_850_F3(int year, String tableName,
			String column) {
		double rate = 0.0;

		if (null != mDb) {
			try {
				Cursor c;

				// The year is bound to the outdef column; the first matching row's value is read.
				String query = "select " + column + " from " + tableName
						+ " where outdef = ?";

				String[] args = { String.valueOf(year) };

				c = mDb.rawQuery(query, args);

				if (c != null) {

					if (c.moveToFirst()) {
						rate = c.getDouble(0);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rate;
	}

	public double getSurrenderFactor149(String column, String table, int age) {
		double rate = 0.0;

		if (null != mDb) {
			try {
				Cursor c;

				// Age is compared with LIKE, which, with no % or _ in the bound value, acts as an
				// equality test on the text: age 45 binds "45".
				String query = "select " + column + " from " + table
						+ " where Age like ? ";

				String[] args = { String.valueOf(age) };

				c = mDb.rawQuery(query, args);

				if (c != null) {

					if (c.moveToFirst()) {
						rate = c.getDouble(0);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rate;
	}

	public double getSurrenderFactor809(String duration) {
		double rate = 0.0;

		if (null != mDb) {
			try {
				Cursor c;

				// Table, column and key are fixed: t10 of SurVal1a by duration. A null duration
				// becomes the text "null" through String.valueOf.
				String query = "select t10 from SurVal1a where duration = ?";

				String[] args = { String.valueOf(duration) };

				c = mDb.rawQuery(query, args);

				if (c != null) {

					if (c.moveToFirst()) {
						rate = c.getDouble(0);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rate;
	}

	public double getMortalRate(String age) {
		double rate = 0.0;

		if (null != mDb) {
			try {
				Cursor c;

				// Reads LC from Expense_802 by age, first row only; no row gives 0.0.
				String query = "select LC from Expense_802 where Age = ?";

				String[] args = { String.valueOf(age) };

				c = mDb.rawQuery(query, args);

				if (c != null) {

					if (c.moveToFirst()) {
						rate = c.getDouble(0);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rate;
	}

	public double getMortalCharges(String plan, String age) {
		double charge = 0.0;

		if (null != mDb) {
			try {
				Cursor c;

				// Keyed on the plans and Age columns of Expense_ULIP, first row only.
				String query = "select charge from Expense_ULIP where plans = ? and Age = ?";

				String[] args = { plan, age };

				c = mDb.rawQuery(query, args);

				if (c != null) {

					if (c.moveToFirst()) {
						charge = c.getDouble(0);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return charge;
	}

	public double getSurrenderFactor(String query, String[] args) {
		double rate = 0.0;

		if (null != mDb) {
			try {
				Cursor c;
				// Runs the caller's own SQL and arguments and returns the first column of the
				// first row as a double; no row or any exception gives 0.0.
				c = mDb.rawQuery(query, args);

				if (c != null) {

					if (c.moveToFirst()) {
						rate = c.getDouble(0);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rate;
	}

	public double getAdvModeFactor(String mode, String amount) {
		double factor = 0.0;

		int multiplier = 1;
		// Only "YEARLY" and "HALF YEARLY", in any letter case, are translated: to "Y" with
		// multiplier 1 and to "H" with multiplier 2. Any other mode is bound as given, with
		// multiplier 1. A half-yearly FACTOR of 0.48 therefore returns 0.96.
		if (mode.equalsIgnoreCase("YEARLY")) {
			mode = "Y";
			multiplier = 1;
		} else if (mode.equalsIgnoreCase("HALF YEARLY")) {
			mode = "H";
			multiplier = 2;
		}

		if (null != mDb) {
			try {

				String query = "select FACTOR from ADPREMIUM where MODE = ? and INST = ?";

				String[] args = { mode, amount };
				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {

					if (c.moveToFirst()) {
						factor = c.getDouble(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Gives 0 when no row matches, since 0 times any multiplier stays 0.
		return factor * multiplier;
	}

	public double getAdvTFactor(String mode, String amount) {
		double factor = 0.0;

		int multiplier = 1;
		if (mode.equals("Yearly")) {
			multiplier = 1;
		} else if (mode.equals("Half Yearly")) {
			multiplier = 1;
		}

		if (null != mDb) {
			try {

				// MODE is fixed to 'T' in the SQL; amount is bound to INST and the first row's
				// FACTOR is read.
				String query = "select FACTOR from ADPREMIUM where MODE = 'T' and INST = ?";

				String[] args = { amount };
				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {

					if (c.moveToFirst()) {
						factor = c.getDouble(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return factor * multiplier;
	}

	public ArrayList<String> getSuitablePlan(String age, String tableName) {
		ArrayList<String> list = new ArrayList<String>();

		if (null != mDb) {
			try {
				// age is bound twice, so a plan qualifies when minage <= age <= maxage. SQLite's
				// LIKE is case-insensitive for ASCII, so 'y' also counts as in force. Plans come
				// back in row order with duplicates kept.
				String query = "select plan from " + tableName
						+ " where minage <= ? and maxage >= ?"
						+ " and inforce like 'Y'";

				String[] args = { age, age };

				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {

					if (c.moveToFirst()) {
						do {
							list.add(c.getString(0));

						} while (c.moveToNext());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public int getFABValue(String planNo, String term, String fabColumn) {
		int fab_value = 0;

		if (null != mDb) {
			try {
				String query;

				// fabColumn is the column to read. Plans are matched with the same comma-list
				// rule. Only the first row is used.
				query = "select " + fabColumn
						+ " from NEWFINALBONUS where PLANS like '%" + planNo
						+ "%' and" + " (PLANS like '%," + planNo
						+ "%' or PLANS like '%" + planNo
						+ ",%' or PLANS like '%," + planNo
						+ ",%' or PLANS like '" + planNo + "') and"
						+ " FromTerm <= ? and ToTerm >= ?";

				// term is bound twice, giving FromTerm <= term <= ToTerm. The first matching row
				// is read as an int, and no match gives 0.
				String[] args = { term, term };

				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						fab_value = c.getInt(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fab_value;
	}

	/**
	 * Folds 914–917, 920, 921, 932–936, 943–945, 947 and 948 onto the same number with the leading
	 * 9 replaced by 8, so "943" gives "843". Any other value, such as "918", passes through
	 * unchanged. planNo must not be null.
	 */
	private String getPlanNoFromNewPlan(String planNo) {
		String plan = null;

		if (planNo.equalsIgnoreCase("914")) {
			plan = "814";
		} else if (planNo.equalsIgnoreCase("915")) {
			plan = "815";
		} else if (planNo.equalsIgnoreCase("916")) {
			plan = "816";
		} else if (planNo.equalsIgnoreCase("917")) {
			plan = "817";
		} else if (planNo.equalsIgnoreCase("920")) {
			plan = "820";
		} else if (planNo.equalsIgnoreCase("921")) {
			plan = "821";
		} else if (planNo.equalsIgnoreCase("932")) {
			plan = "832";
		} else if (planNo.equalsIgnoreCase("933")) {
			plan = "833";
		} else if (planNo.equalsIgnoreCase("934")) {
			plan = "834";
		} else if (planNo.equalsIgnoreCase("935")) {
			plan = "835";
		} else if (planNo.equalsIgnoreCase("936")) {
			plan = "836";
		} else if (planNo.equalsIgnoreCase("943")) {
			plan = "843";
		} else if (planNo.equalsIgnoreCase("944")) {
			plan = "844";
		} else if (planNo.equalsIgnoreCase("945")) {
			plan = "845";
		} else if (planNo.equalsIgnoreCase("947")) {
			plan = "847";
		} else if (planNo.equalsIgnoreCase("948")) {
			plan = "848";
		} else {
			plan = planNo;
		}

		return plan;
	}

	public String[] getTermValue(String plan, String age, String tablename,
			String mode) {

		ArrayList<String> results = new ArrayList<String>();
		String query = null;
		String colName = null;
		plan = getPlanNoFromNewPlan(plan);

		// The default bindings are age then plan. The 114 and 905 branches replace them with age
		// alone, because their queries have one placeholder.
		String[] args = { age, plan };

		if (null != mDb) {
			try {
				// A mode of "SINGLE" in any letter case, or one containing "Single Premium
				// Option", selects ppt = 1 rows. Other modes select rows whose ppt is not 1, with
				// per-plan variations. For example, plan 861 with "Single Premium Option B" reads
				// the terms with ppt 1 and aperiod 2.
				if (mode.equalsIgnoreCase("SINGLE")
						|| mode.contains("Single Premium Option")) {

					// Plan 171 uses ppt 0 for its single-premium rows, and plan 178 returns
					// aperiod values in place of terms.
					if (plan.equalsIgnoreCase("171"))
						query = "select term from " + tablename
								+ " where age = ? and plan = ? and ppt= 0";
					else if (plan.equalsIgnoreCase("178"))
						query = "select aperiod from " + tablename
								+ " where age = ? and plan = ? and ppt= 1";
					else if (plan.equalsIgnoreCase("114")) {
						// Plan 114 is not filtered by plan; its single-premium row is the one with
						// TERM '1'.
						query = "select term from " + tablename
								+ " where age = ? and term = '1'";
						args = new String[] { age };
					} else if (plan.equalsIgnoreCase("861")
							&& mode.contains("Option A"))
						query = "select term from " + tablename
								+ " where age = ? and plan = ? and ppt = 1 and aperiod = 1";
					else if (plan.equalsIgnoreCase("861")
							&& mode.contains("Option B"))
						query = "select term from " + tablename
								+ " where age = ? and plan = ? and ppt = 1 and aperiod = 2";
					else
						query = "select term from " + tablename
								+ " where age = ? and plan = ? and ppt= 1";
				} else {

					// Outside single mode, 165 adds term > 9, 178 again returns aperiod, 43
					// applies no ppt filter, 905 filters by age alone, and 114 excludes TERM '1'.
					if (plan.equalsIgnoreCase("165"))
						query = "select term from " + tablename
								+ " where age = ? and plan = ? and ppt<>1 and term > 9";
					else if (plan.equalsIgnoreCase("178"))
						query = "select aperiod from " + tablename
								+ " where age = ? and plan = ? and ppt<> 1";
					else if (plan.equalsIgnoreCase("43"))
						query = "select term from " + tablename
								+ " where age = ? and plan = ?";
					else if (plan.equalsIgnoreCase("905")) {
						query = "select term from " + tablename
								+ " where age = ?";
						args = new String[] { age };
					} else if (plan.equalsIgnoreCase("114")) {
						query = "select term from " + tablename
								+ " where AGE = ? and TERM <> '1'";
						args = new String[] { age };
					} else if (plan.equalsIgnoreCase("859")) {

						// For 859 the mode is tested with contains in this order, so a mode
						// holding both "1" and "2", such as "12", takes the aperiod 1 branch. "2"
						// alone gives ppt = 1 with aperiod 2, and anything else gives aperiod 4.
						if (mode.contains("1")) {

							query = "select term from " + tablename
									+ " where age = ? and plan = ? and ppt<> 1"
									+ " and aperiod = 1";

						} else if (mode.contains("2")) {
							query = "select term from " + tablename
									+ " where age = ? and plan = ? and ppt = 1"
									+ " and aperiod = 2";
						} else {
							query = "select term from " + tablename
									+ " where age = ? and plan = ? and ppt<> 1"
									+ " and aperiod = 4";
						}
					} else if (plan.equalsIgnoreCase("853")
							&& mode.equalsIgnoreCase("Option One"))

						query = "select term from " + tablename
								+ " where age = ? and plan = ? and ppt<> 1"
								+ " and premium<> '0'";
					else if (plan.equalsIgnoreCase("853")
							&& mode.equalsIgnoreCase("Option Two"))

						query = "select term from " + tablename
								+ " where age = ? and plan = ? and ppt<> 1"
								+ " and premium2<> ''";

					else if (plan.equalsIgnoreCase("861")
							&& mode.contains("Option 1"))

						query = "select term from " + tablename
								+ " where age = ? and plan = ? and ppt<> 1"
								+ " and aperiod = 1";
					else if (plan.equalsIgnoreCase("861")
							&& mode.contains("Option 2"))

						query = "select term from " + tablename
								+ " where age = ? and plan = ? and ppt<> 1"
								+ " and aperiod = 2";
					else
						query = "select term from " + tablename
								+ " where age = ? and plan = ? and ppt<>1";
				}

				// The chosen query runs once. Values are collected in first-seen order with
				// duplicates dropped, so rows 10, 15, 10 give {"10", "15"}. A caught exception
				// returns what was collected so far.
				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {

					if (c.moveToFirst()) {
						do {

							colName = c.getString(0);
							if (!results.contains(colName)) {
								results.add(colName);
							}

						} while (c.moveToNext());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return results.toArray(new String[results.size()]);
	}

	public String getTermValueHappyFamily(String plan, String age,
			String riderPlan, String childAge) {

		String query = null;
		String colName = null;
		// Binding order follows the placeholders. riderPlan (mapped like plan) goes to RATES_MB.plan
		// and childAge to RATES_MB.age. The mapped plan and age go to the RATES_ENDW subquery.
		String[] args = {getPlanNoFromNewPlan(riderPlan), childAge, getPlanNoFromNewPlan(plan),
				age};

		if (null != mDb) {
			try {
				// RATES_MB terms are limited to those that RATES_ENDW also has for the plan and
				// age.
				query = "select term from RATES_MB where plan = ? and age = ? and Term in (Select Term from RATES_ENDW where Plan= ? and Age= ?)";
				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						// There is no ORDER BY, so the returned term is the last one in SQLite's
						// row order. The result is null when none match or mDb is null.
						do {
							colName = c.getString(0);
						} while (c.moveToNext());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return colName;
	}

	/**
	 * Method to retrieve premium from DB for 855 plan
	 * 
	 * @param model plan details
	 */
	public double read855FactorFromDB(PlanModel model) {
		if (null != mDb) {
			try {
				String query = null;

				// Benefit option "L", in any letter case, reads LPREMIUMRATE; any other value
				// reads IPREMIUMRATE. Gender and smoking status pick aperiod: male non smoker 1,
				// male smoker 2, female non smoker 3, female smoker 4, all compared
				// case-insensitively.
				if (model.getBenefitOption().equalsIgnoreCase("L")) {

					if (model.getGender().equalsIgnoreCase("male")
							&& model.getSmokeStatus().equalsIgnoreCase(
									"non smoker")) {
						query = "SELECT LPREMIUMRATE FROM "
								+ model.getBPTableName()
								+ " WHERE aperiod = 1 and age = ? and term = ? and ppt = ?";

					} else if (model.getGender().equalsIgnoreCase("male")
							&& model.getSmokeStatus().equalsIgnoreCase("smoker")) {
						query = "SELECT LPREMIUMRATE FROM "
								+ model.getBPTableName()
								+ " WHERE aperiod = 2 and age = ? and term = ? and ppt = ?";

					} else if (model.getGender().equalsIgnoreCase("female")
							&& model.getSmokeStatus().equalsIgnoreCase(
									"non smoker")) {
						query = "SELECT LPREMIUMRATE FROM "
								+ model.getBPTableName()
								+ " WHERE aperiod = 3 and age = ? and term = ? and ppt = ?";

					} else if (model.getGender().equalsIgnoreCase("female")
							&& model.getSmokeStatus().equalsIgnoreCase("smoker")) {
						query = "SELECT LPREMIUMRATE FROM "
								+ model.getBPTableName()
								+ " WHERE aperiod = 4 and age = ? and term = ? and ppt = ?";

					}

				} else {

					if (model.getGender().equalsIgnoreCase("male")
							&& model.getSmokeStatus().equalsIgnoreCase(
									"non smoker")) {
						query = "SELECT IPREMIUMRATE FROM "
								+ model.getBPTableName()
								+ " WHERE aperiod = 1 and age = ? and term = ? and ppt = ?";

					} else if (model.getGender().equalsIgnoreCase("male")
							&& model.getSmokeStatus().equalsIgnoreCase("smoker")) {
						query = "SELECT IPREMIUMRATE FROM "
								+ model.getBPTableName()
								+ " WHERE aperiod = 2 and age = ? and term = ? and ppt = ?";

					} else if (model.getGender().equalsIgnoreCase("female")
							&& model.getSmokeStatus().equalsIgnoreCase(
									"non smoker")) {
						query = "SELECT IPREMIUMRATE FROM "
								+ model.getBPTableName()
								+ " WHERE aperiod = 3 and age = ? and term = ? and ppt = ?";

					} else if (model.getGender().equalsIgnoreCase("female")
							&& model.getSmokeStatus().equalsIgnoreCase("smoker")) {
						query = "SELECT IPREMIUMRATE FROM "
								+ model.getBPTableName()
								+ " WHERE aperiod = 4 and age = ? and term = ? and ppt = ?";

					}
				}

				String premium = null;

				// Age, term and ppt come from the model as decimal strings, in placeholder order.
				String[] args = { String.valueOf(model.getAge()),
						String.valueOf(model.getTerm()),
						String.valueOf(model.getPpt()) };
				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							premium = c.getString(0);
						} while (c.moveToNext());
					}
				}

				// Only SQLiteException is caught, so a rate that does not parse escapes as
				// NumberFormatException.
				return premium != null ? Double.parseDouble(premium) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		return Double.MIN_VALUE;
	}

	/**
	 * Method to retrieve premium from DB for 855 plan, with the premium
	 * paying term equal to the policy term
	 * 
	 * @param model plan details
	 */
	public double read855FactorFromDBSameTerm(PlanModel model) {
		if (null != mDb) {
			try {
				// Picks the column and aperiod exactly as read855FactorFromDB does.
				String query = null;

				if (model.getBenefitOption().equalsIgnoreCase("L")) {

					if (model.getGender().equalsIgnoreCase("male")
							&& model.getSmokeStatus().equalsIgnoreCase(
									"non smoker")) {
						query = "SELECT LPREMIUMRATE FROM "
								+ model.getBPTableName()
								+ " WHERE aperiod = 1 and age = ? and term = ? and ppt = ?";

					} else if (model.getGender().equalsIgnoreCase("male")
							&& model.getSmokeStatus().equalsIgnoreCase("smoker")) {
						query = "SELECT LPREMIUMRATE FROM "
								+ model.getBPTableName()
								+ " WHERE aperiod = 2 and age = ? and term = ? and ppt = ?";

					} else if (model.getGender().equalsIgnoreCase("female")
							&& model.getSmokeStatus().equalsIgnoreCase(
									"non smoker")) {
						query = "SELECT LPREMIUMRATE FROM "
								+ model.getBPTableName()
								+ " WHERE aperiod = 3 and age = ? and term = ? and ppt = ?";

					} else if (model.getGender().equalsIgnoreCase("female")
							&& model.getSmokeStatus().equalsIgnoreCase("smoker")) {
						query = "SELECT LPREMIUMRATE FROM "
								+ model.getBPTableName()
								+ " WHERE aperiod = 4 and age = ? and term = ? and ppt = ?";

					}

				} else {

					if (model.getGender().equalsIgnoreCase("male")
							&& model.getSmokeStatus().equalsIgnoreCase(
									"non smoker")) {
						query = "SELECT IPREMIUMRATE FROM "
								+ model.getBPTableName()
								+ " WHERE aperiod = 1 and age = ? and term = ? and ppt = ?";

					} else if (model.getGender().equalsIgnoreCase("male")
							&& model.getSmokeStatus().equalsIgnoreCase("smoker")) {
						query = "SELECT IPREMIUMRATE FROM "
								+ model.getBPTableName()
								+ " WHERE aperiod = 2 and age = ? and term = ? and ppt = ?";

					} else if (model.getGender().equalsIgnoreCase("female")
							&& model.getSmokeStatus().equalsIgnoreCase(
									"non smoker")) {
						query = "SELECT IPREMIUMRATE FROM "
								+ model.getBPTableName()
								+ " WHERE aperiod = 3 and age = ? and term = ? and ppt = ?";

					} else if (model.getGender().equalsIgnoreCase("female")
							&& model.getSmokeStatus().equalsIgnoreCase("smoker")) {
						query = "SELECT IPREMIUMRATE FROM "
								+ model.getBPTableName()
								+ " WHERE aperiod = 4 and age = ? and term = ? and ppt = ?";

					}
				}

				String premium = null;

				// The model's term fills both the term and ppt placeholders, so term 20 looks up
				// the row with ppt 20; the model's ppt is not read.
				String[] args = {
						String.valueOf(model.getAge()),
						String.valueOf(model.getTerm()),
						String.valueOf(model.getTerm()), };
				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							premium = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return premium != null ? Double.parseDouble(premium) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		return Double.MIN_VALUE;
	}

	public String[] getPPTValue(String plan, String age, String term,
			String tableName, String mode) {
		ArrayList<String> results = new ArrayList<String>();
		String query = null;
		String colName = null;
		plan = getPlanNoFromNewPlan(plan);
		String[] args;

		if (null != mDb) {
			try {

				// Only mode "Single", in any letter case, takes this branch. For 178, ppt 1 is
				// matched with term bound to aperiod. For 853, 855, 861 and 863, ppt 1 is matched
				// on term. Any other plan gets no ppt filter.
				if (mode.equalsIgnoreCase("Single")) {
					if (plan.equalsIgnoreCase("178"))
						query = "select PPT from " + tableName
								+ " where age = ? and plan = ? and aperiod =? and ppt=1";
					else if (plan.equalsIgnoreCase("853")
							|| plan.equalsIgnoreCase("861")
							|| plan.equalsIgnoreCase("863")) {
						query = "select PPT from " + tableName
								+ " where age = ? and plan = ? and term = ? and ppt=1";
					} else if (plan.equalsIgnoreCase("855")) {
						query = "select PPT from " + tableName
								+ " where age = ? and plan = ? and term = ? and ppt=1";
					} else
						query = "select PPT from " + tableName
								+ " where age = ? and plan = ? and term = ?";
				} else if (plan.equalsIgnoreCase("859")) {

					// For 859 outside the Single branch, mode "1" gives aperiod 1, "2" gives
					// aperiod 2, and anything else aperiod 3 or 4. These queries do not filter on
					// ppt.
					if (mode.equalsIgnoreCase("1")) {

						query = "select PPT from " + tableName
								+ " where age = ? and plan = ? and term =? and aperiod = 1";

					} else if (mode.equalsIgnoreCase("2")) {
						query = "select PPT from " + tableName
								+ " where age = ? and plan = ? and term =? and aperiod = 2";
					} else {
						query = "select PPT from " + tableName
								+ " where age = ? and plan = ? and term =? and (aperiod = 3 or aperiod = 4)";
					}
				} else if (plan.equalsIgnoreCase("178"))
					query = "select PPT from " + tableName
							+ " where age = ? and plan = ? and aperiod =? and ppt<>1";
				else
					query = "select PPT from " + tableName
							+ " where age = ? and plan = ? and term = ? and ppt<>1";

				// Every branch has three placeholders in the order age, plan, term; for 178 the
				// third is compared with aperiod.
				args = new String[] { age, plan, term };
				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {

					if (c.moveToFirst()) {
						do {

							colName = c.getString(0);
							// Duplicates are dropped, so the array holds each PPT once, in
							// first-seen order.
							if (!results.contains(colName)) {
								results.add(colName);

							}

						} while (c.moveToNext());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return results.toArray(new String[results.size()]);
	}

	public String[] getPPTValue(String plan, String age, String tableName) {
		ArrayList<String> results = new ArrayList<String>();
		String query = null;
		String colName = null;
		plan = getPlanNoFromNewPlan(plan);
		String[] args;

		if (null != mDb) {
			try {

				// Every matching PPT is returned in row order with duplicates kept, unlike the
				// five-argument overload.
				query = "select PPT from " + tableName
						+ " where age = ? and plan = ?";
				args = new String[] { age, plan };

				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {

					if (c.moveToFirst()) {
						do {

							colName = c.getString(0);
							results.add(colName);

						} while (c.moveToNext());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return results.toArray(new String[results.size()]);
	}

	/*
	 * Retrieves Commission factor
	 */
	public double getCommissionFactor(String plan, String column, String table) {
		String com_rate = null;
		if (null != mDb) {
			try {
				// column and table are written into the SQL, and plan is bound as given, without
				// mapping. The last matching row wins.
				String query = "SELECT " + column + " FROM " + table
						+ " WHERE plan = ?";
				String[] args = { plan };

				Cursor c = mDb.rawQuery(query, args);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							com_rate = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return com_rate != null ? Double.parseDouble(com_rate) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	/*
	 * Retrieves settlement factor
	 */
	public double getSettlementFactor(String y, String column) {
		String YearlyFactor = null;

		if (null != mDb) {
			try {
				// y is bound to YEARS and Y_FACTOR is read; the last matching row wins.
				String query = "SELECT Y_FACTOR FROM Settlement WHERE YEARS = ?";
				String[] args = { y };

				Cursor c = mDb.rawQuery(query, args);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							YearlyFactor = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return YearlyFactor != null ? Double.parseDouble(YearlyFactor)
						: 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	/*
	 * Retrieves mortality factor
	 */
	public double getMortalityCharge(String age) {
		String mortality = null;

		if (null != mDb) {
			try {
				// Reads MORTALITY from MOR_849 by age; no row gives 0.
				String query = "SELECT MORTALITY FROM MOR_849 WHERE AGE = ?";
				String[] args = { age };

				Cursor c = mDb.rawQuery(query, args);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							mortality = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return mortality != null ? Double.parseDouble(mortality) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	/*
	 * Retrieves Medical Requirement
	 */
	public String getMedicalReq(String sumStart, String sumValue,
			String ageStart, String ageValue) {
		String temp = null;
		if (null != mDb) {
			try {
				Cursor c;
				// These are four separate values. A row matches when msucstart <= sumStart,
				// sumValue <= msucend, agestart <= ageStart and ageValue <= ageend. Passing the
				// same sum, 500000, as both sumStart and sumValue selects the band that contains
				// it.
				String query = "Select requirements from medical where msucstart<=? and ?<=msucend and agestart<=? and ?<=ageend";
				String[] args = { sumStart, sumValue, ageStart, ageValue };

				c = mDb.rawQuery(query, args);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							temp = c.getString(0);
						} while (c.moveToNext());
					}
				}
				// Gives "True" when no row matches. null is returned only when mDb is null or the
				// query throws.
				return temp != null ? temp : "True";
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return temp;
	}

	/*
	 * Retrieves Age Factor
	 */
	public String getAgeFactor(String diff) {
		String addage = null;

		if (null != mDb) {
			try {
				Cursor c;
				String query = "SELECT addage FROM joint WHERE diff=?";
				String[] args = { diff };

				c = mDb.rawQuery(query, args);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							addage = c.getString(0);
						} while (c.moveToNext());
					}
				}

				// Gives "0" when diff has no row, and null only when mDb is null or the query
				// throws.
				return addage != null ? addage : "0";
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return addage;
	}

	/*
	 * Returns Pension rate from database
	 */
	public double getPensionFactor(String age, String pensionYear,
			String column) {
		String factor = null;
		if (null != mDb) {
			try {
				// column is written into the SQL, and pensionYear is bound to option.
				String query = "SELECT " + column + " FROM PENRATE_189"
						+ " WHERE age = ? and option = ?";
				String[] args = { age, pensionYear };

				Cursor c = mDb.rawQuery(query, args);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							factor = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return factor != null ? Double.parseDouble(factor) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	/*
	 * Retrieves PWB factor
	 */

	public double getPwbFactor(String plan, String age, String fromPage,
			String term) {

		String factor = null;
		if (null != mDb) {
			try {
				Cursor c;
				// plan is not mapped, so 9xx numbers such as 914 are listed beside the 8xx forms.
				// 41, 50 and unlisted plans read PWB102 by exact Page and Term, and 159 reads
				// PWB159 by Cage and Page. 178, 184/185, the 832 group and 860 read their own
				// table by Term, with fromPage inside the frompage to topage range.
				if (plan.equalsIgnoreCase("41") || plan.equalsIgnoreCase("50")) {

					String query = "SELECT RATE FROM PWB102"
							+ " WHERE Page = ? and Term = ?";
					String[] args = { fromPage, term };
					c = mDb.rawQuery(query, args);
				} else if (plan.equalsIgnoreCase("159")) {

					String query = "SELECT RATE FROM PWB159"
							+ " WHERE Cage = ? and Page = ?";
					String[] args = { age, fromPage };
					c = mDb.rawQuery(query, args);
				} else if (plan.equalsIgnoreCase("178")) {

					String query = "SELECT RATE FROM PWB178"
							+ " WHERE Term = ? and frompage<=? and ?<=topage";
					// fromPage is bound twice, so the row needs frompage <= fromPage <= topage;
					// fromPage 30 matches a row running from 25 to 35.
					String[] args = { term, fromPage, fromPage };
					c = mDb.rawQuery(query, args);
				} else if (plan.equalsIgnoreCase("184")
						|| plan.equalsIgnoreCase("185")) {

					String query = "SELECT RATE FROM PWB184"
							+ " WHERE Term = ? and frompage<=? and ?<=topage";
					String[] args = { term, fromPage, fromPage };
					c = mDb.rawQuery(query, args);
				} else if (plan.equalsIgnoreCase("832")
						|| plan.equalsIgnoreCase("834")
						|| plan.equalsIgnoreCase("848")
						|| plan.equalsIgnoreCase("914")
						|| plan.equalsIgnoreCase("932")
						|| plan.equalsIgnoreCase("934")
						|| plan.equalsIgnoreCase("936")
						|| plan.equalsIgnoreCase("945")
						|| plan.equalsIgnoreCase("947")
						|| plan.equalsIgnoreCase("948")) {

					String query = "SELECT RATE FROM PWB_832"
							+ " WHERE Term = ? and frompage<=? and ?<=topage";
					String[] args = { term, fromPage, fromPage };
					c = mDb.rawQuery(query, args);
				} else if (plan.equalsIgnoreCase("860")) {

					String query = "SELECT RATE FROM PWB_860"
							+ " WHERE Term = ? and frompage<=? and ?<=topage";
					String[] args = { term, fromPage, fromPage };
					c = mDb.rawQuery(query, args);
				} else {

					String query = "SELECT RATE FROM PWB102"
							+ " WHERE Page = ? and Term = ?";
					String[] args = { fromPage, term };
					c = mDb.rawQuery(query, args);
				}

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							factor = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return factor != null ? Double.parseDouble(factor) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	/*
	 * Retrieves Term Rider factor
	 */
	public double getTermRider(String planNumber, String age, String fromPage,
			String term, String ppt) {

		String factor = null;
		if (null != mDb) {
			try {
				Cursor c = null;
				// Plan 159 reads TR159 by Cage, Page and Ppt, and plan 162 reads TR162 with ppt
				// bound to premterm. Any other plan leaves the cursor null, so the result is 0.
				if (planNumber.equalsIgnoreCase("159")) {
					String query = "SELECT rate FROM TR159"
							+ " WHERE Cage = ? and Page = ? and Ppt = ?";
					String[] args = { age, fromPage, ppt };
					c = mDb.rawQuery(query, args);
				} else if (planNumber.equalsIgnoreCase("162")) {
					String query = "SELECT rate FROM TR162"
							+ " WHERE age = ? and term = ? and premterm = ?";
					String[] args = { age, term, ppt };
					c = mDb.rawQuery(query, args);
				}

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							factor = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return factor != null ? Double.parseDouble(factor) : 0;

			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;

	}

	/*
	 * Retrieves Daily Accident Benifit factor
	 */
	public double getDAB168(String term, String ppt) {

		if (null != mDb) {
			try {
				// Fixed table DAB168, keyed on term and ppt; the last row wins and none gives 0.
				String query = "SELECT premium FROM DAB168"
						+ " WHERE term = ? and ppt = ?";
				String[] args = { term, ppt };

				Cursor c = mDb.rawQuery(query, args);
				String prem = null;
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							prem = c.getString(0);
						} while (c.moveToNext());
					}
				}
				return prem != null ? Double.parseDouble(prem) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		return Double.MIN_VALUE;
	}

	/*
	 * Retrieves the given benefit column of a plan
	 */
	public String getPlanBenifit(String plan, String columnName) {

		String factor = null;
		String query = null;
		if (null != mDb) {
			try {
				// No row gives "True".
				query = "SELECT " + columnName + " FROM Plans WHERE plan=?";
				String[] args = { plan };
				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							factor = c.getString(0);

						} while (c.moveToNext());
					}
				}

				return factor != null ? factor : "True";
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		return factor;
	}

	/*
	 * Retrieves the distinct yy values from NewBonus for a bonus category
	 */
	public String[] getMinMax_yy(String bc) {

		String rate = null;
		String query = null;
		ArrayList<String> res = new ArrayList<String>();

		if (null != mDb) {
			try {

				// Returns the distinct yy values of the category in first-seen order; a caught
				// exception returns what was collected.
				query = "select yy from NewBonus where bonuscat = ?";
				String[] args = { bc };

				Cursor c = mDb.rawQuery(query, args);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							rate = c.getString(0);
							if (!res.contains(rate)) {
								res.add(rate);
							}
						} while (c.moveToNext());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return res.toArray(new String[res.size()]);
	}

	/*
	 * Retrieves Reversionary / Terminal bonus rate from NewBonus table
	 */
	public double getnb_rate(String bc, String yyr, String term,
			String sumAssured, String columnName) {

		String rate = null;
		String query = null;

		if (null != mDb) {
			try {

				// bonusCat is compared with LIKE, so bc may carry % or _ wildcards. sumAssured is
				// bound twice for FromSA <= sumAssured <= ToSA, and term twice for FromTerm <=
				// term <= ToTerm. Term 20 and sum 500000 match a row with terms 15–25 and sums
				// 200000–999999.
				query = "SELECT " + columnName + " FROM NewBonus WHERE bonusCat"
						+ " like ? and YY = ? and FromSA <= ?"
						+ " and ? <=ToSA and FromTerm <= ? and"
						+ " ?<=ToTerm";
				String[] args = { bc, yyr, sumAssured, sumAssured, term, term };

				Cursor c = mDb.rawQuery(query, args);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							rate = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return rate != null ? Double.parseDouble(rate) : 0;

			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		return Double.MIN_VALUE;
	}

	/*
	 * Retrieves Final Bonus rate from FinalBonus table
	 */
	public double getFinalBonus(String term, String sumAssured) {
		String rate = null;

		if (null != mDb) {
			try {
				// Uses the same inclusive range tests as getnb_rate, written with the bound value
				// on the left.
				String query = "SELECT FAB FROM FinalBonus WHERE ?>=FromTerm"
						+ " and ?<=ToTerm and ?>=FromSA and"
						+ " ?<=ToSA";
				String[] args = { term, term, sumAssured, sumAssured };
				Cursor c = mDb.rawQuery(query, args);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							rate = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return rate != null ? Double.parseDouble(rate) : 0;

			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		return Double.MIN_VALUE;
	}

	/*
	 * Retrieves Premium Rate
	 */
	public double pipremrate(String table, String insurer, String type, String age) {

		String rate = null;

		if (null != mDb) {
			try {
				Cursor c;

				String query;
				String[] args;

				// insurer chooses the query, case-insensitively. "CI" reads CHILD from table, and
				// "DAB" reads the type column of DAB904 by age alone. "TR" reads PREMIUMRATES of
				// TR903 with type bound to Term. Any other insurer reads the type column of table
				// by age and insurer. The DAB and TR branches ignore table.
				if (insurer.equalsIgnoreCase("CI")) {
					query = "SELECT CHILD FROM " + table + " WHERE age = ? and insurer = ?";
					args = new String[]{age, insurer};
					c = mDb.rawQuery(query, args);
				}else if(insurer.equalsIgnoreCase("DAB")){
					query = "SELECT " + type + " FROM DAB904"
							+ " WHERE AGE = ? ";
					args = new String[]{age};
					c = mDb.rawQuery(query, args);
				}else if(insurer.equalsIgnoreCase("TR")){
					query = "SELECT PREMIUMRATES FROM TR903"
							+ " WHERE AGE = ? and Term = ?";
					args = new String[]{age, type};
					c = mDb.rawQuery(query, args);
				}
				else{
					query = "SELECT " + type + " FROM "
							+ table + " WHERE age = ? and insurer = ?";
					args = new String[]{age, insurer};
					c = mDb.rawQuery(query, args);
				}


				if (c != null) {
					if (c.moveToFirst()) {
						do {
							rate = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return rate != null ? Double.parseDouble(rate) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		return Double.MIN_VALUE;
	}

	public void insertRegisterInfo(String name, String city, String mobile,
			String regMobile, String couponCode, String userCode,
			String registerCode, String dor) {
		// mDb is replaced by the writable handle before the insert and stays that way, so later
		// lookups use it. All eight values are bound in column order.
		if (null != (mDb = mDbHelper.getWritableDatabase())) {
			String query = "insert into Registration " + "(name,city,"
					+ "mobile,regmobile,couponcode,usercode,registercode,dor) "
					+ "values(?, ?, ?, ?, ?, ?, ?, ?);";
			Object[] args = { name, city, mobile, regMobile, couponCode,
					userCode, registerCode, dor };

			try {
				mDb.execSQL(query, args);
				mDbHelper.onUpgrade(mDb, 3, 4);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
	}

	public String getRegisterInfo(String userKey, String key) {

		String requiredData = null;
		String query = null;

		if (null != mDb) {
			try {

				// A key of "date", in any letter case, reads dor; any other key reads
				// registercode.
				if (key.equalsIgnoreCase("date")) {
					query = "SELECT dor FROM Registration WHERE usercode=?";
				} else {
					query = "SELECT registercode FROM Registration WHERE usercode=?";
				}

				String[] args = { userKey };
				Cursor c = mDb.rawQuery(query, args);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							requiredData = c.getString(0);

						} while (c.moveToNext());
					}
				}

				// Gives "Demo" when the usercode has no row, and null only when mDb is null or the
				// query throws.
				return requiredData != null ? requiredData : "Demo";

			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		return requiredData;
	}

	/*
	 * Retrieves Basic Premium factor
	 */
	public double getBasicPremiumFactor_114(String age, String dAge,
			String term, String tableName) {

		String premium = null;
		if (null != mDb) {
			try {
				Cursor c;
				// A non-numeric dAge throws NumberFormatException, which is caught below, giving
				// Double.MIN_VALUE.
				int iAge = Integer.parseInt(dAge);
				String query = null;
				String[] args;

				if (iAge <= 9) {
					query = "SELECT PREMIUM FROM " + tableName
							+ " WHERE AGE = ? and HAGE = '9'"
							+ " and TERM = ?";
				} else if (iAge > 9 && iAge <= 19) {

					query = "SELECT PREMIUM FROM " + tableName
							+ " WHERE AGE = ? and HAGE > '9'"
							+ " and HAGE <= '19' and TERM = ?";

				} else if (iAge > 19 && iAge <= 99) {
					query = "SELECT PREMIUM FROM " + tableName
							+ " WHERE AGE = ? and HAGE > '19'"
							+ " and HAGE <= '99' and TERM = ?";
				}

				// The dAge parameter only picks the HAGE band. age is bound to the AGE column and
				// term to TERM. Bands: 9 and under, 10 to 19, 20 to 99.
				args = new String[] { age, term };
				c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							premium = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return premium != null ? Double.parseDouble(premium) : 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	/*
	 * Retreives Paid Up Value from the MBSV.
	 */

	public int getPaidUpValue(String plan, String ppupto) {
		String query = null;
		String value = null;
		int result = 0;

		// The column is RATE followed by the mapped plan number, so plan "914" reads column
		// RATE814.
		query = "Select RATE" + getPlanNoFromNewPlan(plan)
				+ " From MBSV where PPUPTO=?";
		String[] args = { ppupto };

		try {
			if (null != mDb) {

				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							value = c.getString(0);
						} while (c.moveToNext());
					}

					// With no row, value stays null and Integer.parseInt throws, so the catch
					// leaves result at 0.
					result = Integer.parseInt(value);
				}

			}
		} catch (Exception e) {
			// getStackTrace only returns the trace; nothing is printed.
			e.getStackTrace();

		}

		return result;
	}

	/*
	 * Retreives Paid Up Value from the given table.
	 */

	public double getPaidUpValue175(String term, String table) {
		String query = null;
		String value = null;
		double result = 0;

		query = "Select Rate From " + table + " where Term =?";
		String[] args = { term };

		try {
			if (null != mDb) {

				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							value = c.getString(0);
						} while (c.moveToNext());
					}

					// Double.valueOf(null) throws NullPointerException when no row matched, and
					// the catch then leaves result at 0.
					result = Double.valueOf(value);
				}

			}
		} catch (Exception e) {
			e.getStackTrace();

		}

		return result;
	}

	/*
	 * Retreives Pension factor for the plan 812.
	 */

	public double getPensionFactor812(String mode, String age,
			String table, String option) {
		String query = null;
		String value = null;
		double result = 0;

		// mode is the column name written into the SQL; age and option are bound.
		query = "Select " + mode + " From " + table
				+ " where AGE =? and OPTION=?";
		String[] args = { age, option };

		try {
			if (null != mDb) {

				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							value = c.getString(0);
						} while (c.moveToNext());
					}

					result = Double.valueOf(value);
				}

			}
		} catch (Exception e) {
			e.getStackTrace();

		}

		return result;
	}

	/*
	 * Retreives Annuty rate for the plan 114.
	 */

	public double getAnnuty114(String depeAge, String annuOaptn) {
		String value = null;
		double result = 0;

		String[] args = { depeAge, annuOaptn };

		try {
			if (null != mDb) {

				// depeAge is bound to DepeAge and annuOaptn to AnnuMode. With no row, parsing null
				// throws and the result stays 0.
				String query = "Select AnnuRate From SLANNU114 where DepeAge=? and AnnuMode=?";
				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							value = c.getString(0);
						} while (c.moveToNext());
					}

					result = Double.parseDouble(value);
				}

			}
		} catch (Exception e) {
			e.getStackTrace();
		}

		return result;
	}

	/*
	 * Retreives the sum for the plan 165.
	 */

	public int getSum165(int policyYear, int age) {
		String value = null;
		int result = 0;

		String[] args = { String.valueOf(policyYear), String.valueOf(age) };

		try {
			if (null != mDb) {

				// policyYear is bound to the Term column and age to Age. The last row's SUM is
				// parsed as an int, and a non-integer text leaves 0.
				String query = "Select SUM from RATES_165 where "
						+ " Term=? and Age=?";
				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							value = c.getString(0);
						} while (c.moveToNext());
					}

					result = Integer.parseInt(value);
				}

			}
		} catch (Exception e) {
			e.getStackTrace();
		}

		return result;
	}

	/*
	 * Retreives Loyalty rate for the plan 165.
	 */

	public double getLoyality165(int policyYear, String rateColumn) {
		String value = null;
		double result = 0;

		// rateColumn is written into the SQL and picks the rate column for the policy year.
		String query = "Select " + rateColumn + " from Loyality165 where Term=?";
		String[] args = { String.valueOf(policyYear) };

		try {
			if (null != mDb) {

				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							value = c.getString(0);
						} while (c.moveToNext());
					}

					result = Double.parseDouble(value);
				}

			}
		} catch (Exception e) {
			e.getStackTrace();
		}

		return result;
	}

	/*
	 * Retreives Loyalty rate for the plan 159.
	 */

	public double getLoyality159(String term, String policyYear) {
		String value1 = null;
		double result = 0;

		// The plan is fixed to 159. Term must lie within FromTerm to ToTerm and policyYear within
		// FromYear to ToYear, both inclusive.
		String query = "Select RATEPERTHS from Loyality where plan"
				+ " like '159'" + " and FromTerm <=?" + " and ToTerm>=?"
				+ " and FromYear<=?" + "and ToYear>=?";
		String[] args = { term, term, policyYear, policyYear };

		try {
			if (null != mDb) {

				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							value1 = c.getString(0);
						} while (c.moveToNext());
					}

					// With no matching row value1 is null and parseDouble throws
					// NullPointerException, so the method returns 0.
					result = Double.parseDouble(value1);

				}

			}
		} catch (Exception e) {
			e.getStackTrace();
		}

		return result;
	}

	public double getBonus(String colname, String issue_dt) {

		// ISSUE_DT is compared with LIKE, so issue_dt may be a pattern containing %. The last
		// matching row's value is parsed.
		String query = "Select " + colname + " from BonusRate where"
				+ " ISSUE_DT like ?";
		String[] args = { issue_dt };
		String value = null;
		double result = 0.0;
		try {
			if (null != mDb) {

				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							value = c.getString(0);
						} while (c.moveToNext());
					}

					result = Double.parseDouble(value);

				}

			}
		} catch (Exception e) {
			e.getStackTrace();
		}

		return result;
	}

	public double getAllocation(String colname, String table, String policyYear) {

		// colname is both the selected column and the filter, so the rows read are those whose
		// colname value is at least policyYear, and the last of them in SQLite's row order is
		// returned. With none, parsing null throws and the result stays 0.0.
		String query = "Select " + colname + " from " + table + " where " + colname + ">=?";
		String[] args = {policyYear};
		String value = null;
		double result = 0.0;
		try {
			if (null != mDb) {

				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							value = c.getString(0);
						} while (c.moveToNext());
					}

					result = Double.parseDouble(value);

				}

			}
		} catch (Exception e) {
			e.getStackTrace();
		}

		return result;
	}

	public double getExpense(String table, String cage) {

		// Reads LC from the given table by age. No row leaves 0.0 after the caught
		// NullPointerException.
		String query = "Select LC from " + table + " where age=?";
		String[] args = {cage};
		String value = null;
		double result = 0.0;
		try {
			if (null != mDb) {

				Cursor c = mDb.rawQuery(query, args);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							value = c.getString(0);
						} while (c.moveToNext());
					}

					result = Double.parseDouble(value);
				}

			}
		} catch (Exception e) {
			e.getStackTrace();
		}

		return result;
	}

	public String getPlanFeature(String plan) {

		String requiredData = null;
		String query = null;

		if (null != mDb) {
			try {
				query = "SELECT pdetails FROM fplandetail WHERE plan=?";

				String[] args = { plan };
				Cursor c = mDb.rawQuery(query, args);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							requiredData = c.getString(0);

						} while (c.moveToNext());
					}
				}

				// Gives "0" when the plan has no row, and null only when mDb is null or the query
				// throws.
				return requiredData != null ? requiredData : "0";

			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		return requiredData;
	}

	/*
	 * Returns Pension rate from database
	 */
	public double getPensionFactor850(String age, String pensionYear,
			String type, String deferment, String jointLife, String papOption) {
		String factor = null;
		if (null != mDb) {
			try {
				// papOption is the column written into the SQL, and the five keys are bound in
				// placeholder order.
				String query = "SELECT " + papOption + " FROM PENRATE_850"
						+ " WHERE age = ? and option = ? and type = ? and deferment = ? and jointlife = ? ";
				String[] args = { age, pensionYear, type, deferment, jointLife };

				Cursor c = mDb.rawQuery(query, args);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							factor = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return factor != null ? Double.parseDouble(factor) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	/*
	 * Returns Pension rate from database
	 */
	public double getPensionFactor858(String age, String pensionYear,
			String deferment, String jointLife, String parAnnOption) {
		String factor = null;
		if (null != mDb) {
			try {
				// parAnnOption picks the column; age, option, deferment and jointlife are bound in
				// that order.
				String query = "SELECT " + parAnnOption + " FROM PENRATE_858"
						+ " WHERE age = ? and option = ? and deferment = ? and jointlife = ? ";
				String[] args = { age, pensionYear, deferment, jointLife };

				Cursor c = mDb.rawQuery(query, args);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							factor = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return factor != null ? Double.parseDouble(factor) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	/*
	 * Returns Pension rate from database
	 */
	public double getPensionFactor862(String age, String pensionYear,
			String joint, String parAnnOption) {
		String factor = null;
		if (null != mDb) {
			try {
				// parAnnOption picks the column of PENRATE_862, and joint is bound to jage.
				String query = "SELECT " + parAnnOption + " FROM PENRATE_862"
						+ " WHERE age = ? and option = ? and jage = ? ";
				String[] args = { age, pensionYear, joint };

				Cursor c = mDb.rawQuery(query, args);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							factor = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return factor != null ? Double.parseDouble(factor) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	/*
	 * Returns Pension rate from database
	 */
	public double getPensionFactor857(String age, String pensionYear,
			String joint, String parAnnOption) {
		String factor = null;
		if (null != mDb) {
			try {
				// Same shape as getPensionFactor862, reading PENRATE_857 with joint bound to jage.
				String query = "SELECT " + parAnnOption + " FROM PENRATE_857"
						+ " WHERE age = ? and option = ? and jage = ? ";
				String[] args = { age, pensionYear, joint };

				Cursor c = mDb.rawQuery(query, args);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							factor = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return factor != null ? Double.parseDouble(factor) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	/*
	 * Returns Pension rate from database
	 */
	public double getPensionFactor857Hij(String age, String pensionYear,
			String parAnnOption, String mode) {
		String factor = null;
		if (null != mDb) {
			try {
				// parAnnOption picks the column of PENRATE_857_HIJ, and mode is the third key.
				String query = "SELECT " + parAnnOption
						+ " FROM PENRATE_857_HIJ"
						+ " WHERE page = ? and option = ? and mode = ? ";

				// age is bound to page.
				String[] args = { age, pensionYear, mode };

				Cursor c = mDb.rawQuery(query, args);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							factor = c.getString(0);
						} while (c.moveToNext());
					}
				}

				return factor != null ? Double.parseDouble(factor) : 0;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return Double.MIN_VALUE;
	}

	/**
	 * The parameter order is (value, upper, lower), and both ends are inclusive: InRange(35, 35,
	 * 25) is true and InRange(36, 35, 25) is false.
	 */
	public boolean InRange(double d, double toPage, double fromPage) {

		if (d >= fromPage && d <= toPage) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * The healthy weight range in kg, {min, max}, for a height in cm at an age: the BMI band of that
	 * age and gender (BmiCalc.getBmiRange, gender position 0 = male) times the height in metres
	 * squared, rounded. Both BMI screens pass the gender as "M"/"F" and as its position.
	 */
	public Integer[] getMinMaxAgeRange(String gender, String age, String height, int genderPosition) {
		Map<String, Double> band = BmiCalc.getBmiRange(Integer.parseInt(age), genderPosition);
		// age and height must parse as integers. Height 170 gives 1.7 m and 2.89 m², so a band of
		// 18.5 to 25 would give round(53.465) = 53 kg and round(72.25) = 72 kg.
		double metres = Integer.parseInt(height) / 100.0;
		return new Integer[] { (int) Math.round(band.get("minBmi") * metres * metres),
				(int) Math.round(band.get("maxBmi") * metres * metres) };
	}

	/** Icons of the plans getPlansByType returned last, one for each entry. */
	public int[] imageArray = new int[0];

	/** The families, one entry each: the row of its head. */
	public List<FamilyProtectorModal> getFamily() {
		return readFamily("SELECT ID, FUNIQUE, FNAME, FAGE, FDOB, FREL, FHEAD FROM FAMILYMEMBERS WHERE FHEAD = 1 ORDER BY ID", null);
	}

	/** The members of one family (FUNIQUE), in the order they were stored. */
	public List<FamilyProtectorModal> getFamily(String familyUniqueId) {
		return readFamily("SELECT ID, FUNIQUE, FNAME, FAGE, FDOB, FREL, FHEAD FROM FAMILYMEMBERS WHERE FUNIQUE = ? ORDER BY ID", new String[] { familyUniqueId });
	}

	/** Every member row of every family. */
	public List<FamilyProtectorModal> getAllFamily() {
		return readFamily("SELECT ID, FUNIQUE, FNAME, FAGE, FDOB, FREL, FHEAD FROM FAMILYMEMBERS ORDER BY ID", null);
	}

	/**
	 * Reads each row into a FamilyProtectorModal in query order. FHEAD of 1 marks the head, and
	 * any other value does not. With mDb null the list is empty.
	 */
	private List<FamilyProtectorModal> readFamily(String query, String[] args) {
		List<FamilyProtectorModal> members = new ArrayList<>();
		if (null != mDb) {
			Cursor c = mDb.rawQuery(query, args);
			// The cursor starts before the first row, so moveToNext visits every row, the first
			// included.
			while (c.moveToNext()) {
				FamilyProtectorModal member = new FamilyProtectorModal();
				member.setId(c.getInt(0));
				member.setFamilyUniqueId(c.getString(1));
				member.setProposerName(c.getString(2));
				member.setProposerAge(c.getString(3));
				member.setProposerDob(c.getString(4));
				member.setProposerRelation(c.getString(5));
				member.setFamilyHead(c.getInt(6) == 1);
				members.add(member);
			}
			c.close();
		}
		return members;
	}

	/** Stores a row; returns its ID, or -1 when it could not be stored. */
	public long insertFamily(String table, ContentValues values) {
		// Writes go through the writable handle, which then serves the reads as well.
		mDb = mDbHelper.getWritableDatabase();
		return mDb.insert(table, null, values);
	}

	/** Stores a member read back from the backup file, under its own ID. */
	public long insertFamilyMember(FamilyProtectorModal member) {
		ContentValues values = new ContentValues();
		// ID is set explicitly, so a restored member keeps the place that ORDER BY ID in
		// readFamily gives it.
		values.put("ID", member.getId());
		values.put("FUNIQUE", member.getFamilyUniqueId());
		values.put("FNAME", member.getProposerName());
		values.put("FAGE", member.getProposerAge());
		values.put("FDOB", member.getProposerDob());
		values.put("FREL", member.getProposerRelation());
		// Stored as 1 or 0 to match the == 1 test in readFamily.
		values.put("FHEAD", member.isFamilyHead() ? 1 : 0);
		return insertFamily("FAMILYMEMBERS", values);
	}

	public int deleteFamily(String table, String whereClause, String[] whereArgs) {
		// Switches mDb to the writable handle, as insertFamily does, and returns the number of
		// rows deleted.
		mDb = mDbHelper.getWritableDatabase();
		return mDb.delete(table, whereClause, whereArgs);
	}

	/** The plan types of PLANS, in alphabetical order. */
	public String[] getPlansType() {
		List<String> types = new ArrayList<>();
		if (null != mDb) {
			// DISTINCT with ORDER BY gives each type once, sorted.
			Cursor c = mDb.rawQuery("SELECT DISTINCT type FROM PLANS ORDER BY type", null);
			while (c.moveToNext())
				types.add(c.getString(0));
			c.close();
		}
		return types.toArray(new String[0]);
	}

	/** The plans of one type as "number - name", and their icons in imageArray. */
	public String[] getPlansByType(String type) {
		List<String> plans = new ArrayList<>();
		if (null != mDb) {
			// Each entry is "plan - planname", such as "814 - X", ordered by the plan column.
			Cursor c = mDb.rawQuery("SELECT plan, planname FROM PLANS WHERE type = ? ORDER BY plan", new String[] { type });
			while (c.moveToNext())
				plans.add(c.getString(0) + " - " + c.getString(1));
			c.close();
		}
		// imageArray is rebuilt on each call to the length of the returned array, with every slot
		// holding the same drawable, so index i of one matches index i of the other.
		imageArray = new int[plans.size()];
		java.util.Arrays.fill(imageArray, R.drawable.lic_new);
		return plans.toArray(new String[0]);
	}

	/** Whether the age lies within the plan's entry ages (PLANS minage to maxage). */
	public boolean CanWeOfferThisPlanOnGivenAge(String planNo, String age) {
		boolean offered = false;
		if (null != mDb) {
			// age is cast to an integer, and BETWEEN includes both ends, so with minage 18 and
			// maxage 65 the ages "18" and "65" both count. A non-numeric age casts to 0. planNo is
			// used without mapping.
			Cursor c = mDb.rawQuery("SELECT COUNT(*) FROM PLANS WHERE plan = ? AND CAST(? AS INTEGER) BETWEEN minage AND maxage", new String[] { planNo, age });
			offered = c.moveToFirst() && c.getInt(0) > 0;
			c.close();
		}
		return offered;
	}

	/**
	 * The preparer of the family report: the agent profile that AgentProfileActivity saves (name,
	 * address 1 and 2, city, e-mail, mobile, ...), or null when none is saved.
	 */
	public FamilySignature getFamilySignature() {
		// Reads the saved agent profile as an array. A null array, or one with fewer than six
		// entries, gives null.
		String[] agent = new register.Info_Text().getAgentInfoFromText();
		if (agent == null || agent.length < 6)
			return null;
		// Entries 1 to 3 are joined with ", ", so {"n", "a1", "a2", "c", "e", "m"} gives "a1, a2,
		// c".
		String address = agent[1] + ", " + agent[2] + ", " + agent[3];
		// Entry 0 is the first argument, entry 5 fills both the fourth and fifth, and entry 4 is
		// the last. The third argument is an empty string.
		return new FamilySignature(agent[0], address, "", agent[5], agent[5], agent[4]);
	}
}
