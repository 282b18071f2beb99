/*
 * Checks the local record store and its neighbours under Robolectric. It covers daily records
 * saved and read back through MyDailyRecordsDBHelper by user, type and time range, and the empty
 * answers of several helpers on untouched tables. It also covers the JSON payload round trip of
 * each record data class, the users table's three-way credential check, and first-run setup
 * through LocalUserDataService. Every daily record here is written through save, so each one
 * belongs to user 7 and is read back from storage before anything is asserted on it.
 * emptyTablesGiveEmptyArrays depends on no other test's rows being visible, which holds when each
 * test runs in its own Robolectric environment.
 */
package com.zalrelix.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zalrelix.common.dataclass.MyBGRecord;
import com.zalrelix.common.dataclass.MyBPRecord;
import com.zalrelix.common.dataclass.MyDiaryRecord;
import com.zalrelix.common.dataclass.MyDrugRecord;
import com.zalrelix.common.dataclass.MyLHRecord;
import com.zalrelix.common.dataclass.MyMealRecord;
import com.zalrelix.common.dataclass.MyMenstruationRecord;
import com.zalrelix.common.dataclass.MyPSARecord;
import com.zalrelix.common.dataclass.MySportRecord;
import com.zalrelix.common.dataclass.MyWeightRecord;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyTimeUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit creates a new test object for each test method, so each test gets its own helper on
	 * the Robolectric application context.
	 */
	private final MyDailyRecordsDBHelper records = new MyDailyRecordsDBHelper(context);

	/**
	 * Inserts one record for user 7 with the given type code, date, time and JSON data, then reads
	 * it back by the row id that insertMyDailyRecord returns, so callers see the stored form
	 * rather than what they passed in. readMyDailyRecord takes an int, hence the narrowing of the
	 * long id.
	 */
	private MyDailyRecordsDB save(int type, String date, String time, String data) {
		long id = records.insertMyDailyRecord(7, -1, "mobile:test", date, time, 0, type, data);
		return records.readMyDailyRecord((int) id);
	}

	@Test
	public void recordIsFoundByItsDayOnly() {
		// 23:30 puts the record in the last half hour of its day, so it falls in the first range
		// only if the stored timestamp keeps the date and time as given.
		save(5, "2026-03-10", "23:30:00", MyBPRecord.getJsonString(120, 80, 70));
		long day = MyTimeUtility.getTimestamp(2026, 3, 10);
		// next - 1 is the last millisecond before the following day begins, so the two ranges
		// queried below meet without overlapping and the record can match at most one of them.
		long next = day + MyTimeUtility.TIMESTAMP_ONEDAY_INMILLIS;
		assertEquals(1, records.readMyDailyRecords(7, 5, day, next - 1).length);
		assertEquals(0, records.readMyDailyRecords(7, 5, next, next + MyTimeUtility.TIMESTAMP_ONEDAY_INMILLIS - 1).length);
		// Same day, but type 1 instead of 5: the type filter applies together with the range.
		assertEquals(0, records.readMyDailyRecords(7, 1, day, next - 1).length);
		assertEquals(1, records.readMyDailyRecords(7, false).length);
	}

	@Test
	public void emptyTablesGiveEmptyArrays() {
		// Each overload answers an untouched table with an empty array, while the single-record
		// read by id gives null, so callers must handle both forms.
		assertEquals(0, records.readMyDailyRecords(7).length);
		assertEquals(0, records.readMyDailyRecords(7, 5).length);
		// 0L to Long.MAX_VALUE spans every non-negative timestamp.
		assertEquals(0, records.readMyDailyRecords(7, 0L, Long.MAX_VALUE).length);
		assertEquals(0, records.readMyDailyRecords(7, 1, 0L, Long.MAX_VALUE, 3).length);
		assertNull(records.readMyDailyRecord(1));
		assertEquals(0, new MedicineAlarmDBHelper(context).readAlarms(7).length);
		assertEquals(0, new DrugTypeDBHelper(context).readDrugType().length);
	}

	@Test
	public void recordDataRoundTripsForEachType() {
		// Each block writes a payload with the class's getJsonString, saves it under a type code,
		// then parses the stored data into a fresh object with the matching setter. The codes pair
		// with those used elsewhere, such as 1 for blood glucose, 5 for blood pressure and 7 for
		// periods. The leading numeric arguments of the setters are given as 0 and not checked.
		String date = "2026-03-10", time = "08:00:00";
		MyBGRecord bg = new MyBGRecord();
		bg.setMyRecord(0, 0, save(1, date, time, MyBGRecord.getJsonString(1, 6.5f)).getData());
		// Float values are compared within 0.001.
		assertEquals(6.5f, bg.bloodglucose, 0.001);
		assertEquals(1, bg.testequip_id);

		MyBPRecord bp = new MyBPRecord();
		bp.setMyRecord(0, save(5, date, time, MyBPRecord.getJsonString(135, 88, 72)).getData());
		assertEquals(135, bp.systolicpressure);
		assertEquals(88, bp.diastolicpressure);
		assertEquals(72, bp.heartrate);

		MyWeightRecord weight = new MyWeightRecord();
		weight.setMyRecord(0, save(11, date, time, MyWeightRecord.getJsonString(172, 68)).getData());
		assertEquals(172, weight.height);
		assertEquals(68, weight.weight);

		MyLHRecord lh = new MyLHRecord();
		lh.lhvalue = 25;
		MyLHRecord lhRead = new MyLHRecord();
		lhRead.setMyRecord(0, save(8, date, time, lh.getJsonString()).getData());
		assertEquals(25, lhRead.lhvalue);

		MyPSARecord psa = new MyPSARecord();
		psa.psa_result_index = 1;
		psa.psa_result_string = "4-10";
		MyPSARecord psaRead = new MyPSARecord();
		psaRead.setMyRecord(0, save(15, date, time, psa.getJsonString()).getData());
		assertEquals(1, psaRead.psa_result_index);
		assertEquals("4-10", psaRead.psa_result_string);

		MyDrugRecord drug = new MyDrugRecord();
		// Only the name and volume are checked after the round trip.
		drug.setMyDailyDrugRecord(2, "type 2", 2001, "aspirin", 3);
		MyDrugRecord drugRead = new MyDrugRecord();
		drugRead.setMyDailyDrugRecord(save(2, date, time, drug.getJsonString()).getData());
		assertEquals("aspirin", drugRead.drugname);
		assertEquals(3, drugRead.drugvolume);

		MyMealRecord meal = new MyMealRecord();
		meal.setMyDailyMealRecord("rice", 1, 2);
		MyMealRecord mealRead = new MyMealRecord();
		mealRead.setMyDailyMealRecord(save(3, date, time, meal.getJsonString()).getData());
		assertEquals("rice", mealRead.mealname);
		assertEquals(2, mealRead.mealvolume);

		MySportRecord sport = new MySportRecord();
		sport.setMyDailySportRecord("run", 0, 30);
		MySportRecord sportRead = new MySportRecord();
		sportRead.setMyDailySportRecord(save(4, date, time, sport.getJsonString()).getData());
		assertEquals("run", sportRead.sporttype);
		assertEquals(30, sportRead.sporttime);

		MyDiaryRecord diary = new MyDiaryRecord();
		diary.setMyRecord(0, save(14, date, time, MyDiaryRecord.getJsonString("slept well")).getData());
		assertEquals("slept well", diary.r_diary);

		MyMenstruationRecord period = new MyMenstruationRecord();
		// Only the end date and the last value, read back through getLhovulation, are checked.
		period.setMyRecord(5L, "2026-03-01", "2026-03-05", 28, 14);
		MyMenstruationRecord periodRead = new MyMenstruationRecord();
		periodRead.setMyRecord(save(7, date, time, period.getJsonString()).getData());
		assertEquals("2026-03-05", periodRead.getEnddate());
		assertEquals(14, periodRead.getLhovulation());
	}

	@Test
	public void usernameAndPasswordCheckGivesThreeAnswers() {
		UsersDBHelper users = new UsersDBHelper(context);
		UsersDB user = new UsersDB();
		user.setUserid(8888);
		user.setUsername("alice");
		user.setPwd("secret");
		user.setValid(false);
		users.insertUser(user);
		// The false valid flag survives the insert and the read.
		assertFalse(users.readUser(8888).isValid());
		// The check answers USERNAME_PASSWORD_OK for this user even though valid is false, so that
		// flag takes no part in it; a wrong password and an unknown name give the two other
		// constants.
		assertEquals(UsersDBHelper.USERNAME_PASSWORD_OK, users.checkUsernameAndPassword("alice", "secret"));
		assertEquals(UsersDBHelper.WRONG_PASSWORD, users.checkUsernameAndPassword("alice", "guess"));
		assertEquals(UsersDBHelper.USERNAME_NOT_EXIST, users.checkUsernameAndPassword("bob", "secret"));
	}

	@Test
	public void personalConfigAndThemesComeUpOnAFreshDatabase() {
		LocalUserDataService service = new LocalUserDataService(context);
		// After InitGlobalDB the service exposes a personal config and a theme, a config row
		// exists for its current user, themes 0 to 4 can each be read and reading the schemas
		// gives a non-null answer.
		service.InitGlobalDB(-1);
		assertNotNull(service.mPersonalConfig);
		assertNotNull(service.mWeCareTheme);
		assertNotNull(new PersonalConfigDBHelper(context).readPersonalConfig(service.mCurrentUser.getUserid()));
		for (int theme = 0; theme < 5; theme++) {
			assertNotNull(new WeCareThemeDBHelper(context).readWeCareTheme(theme));
		}
		assertNotNull(new WeCareSchemaDBHelper(context).readWeCareSchemas());
	}
}
