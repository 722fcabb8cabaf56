package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Creates the <code>SQLiteDatabase</code>,
 * implements <code>onCreate()</code> events, and
 * contains the tables and views for the app.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Version 10. When the stored version is lower, onUpgrade runs. Raising this number needs a
     * matching case there, and onCreate must build the same final schema directly.
     */
    public DatabaseHelper(Context context) {
        super(context, "runMyLifeDatabase.db", null,
                10);
    }

    /**
     * Creation of the tables and views
     * when the database is created
     **/
    @Override
    public final void onCreate(SQLiteDatabase db) {

        // the tables and the first two views are created in one block;
        // a failure skips the remaining statements of the block
        try {
            // tbl_task defines database table for a task.
            db.execSQL("create table tbl_task (_id integer primary key autoincrement, task_name text    not null, task_start_date text    not null, task_next_date text    null, task_last_date text    not null, task_repeat_number integer not null, task_repeat_frequency text    not null, task_repeat_text text    not null, task_repeat_type text    default 'C' not null, category_id integer default 1, task_archived integer default 0, average_completion integer default -1, master_list_id integer default 0, task_deleted integer default 0, task_average_time integer default 0, task_times text    null, task_time text    null, task_days text    null, task_day integer null, task_parent_task_id integer null, task_history_task_id integer null);");

            // tbl_task_master_list_template defines database table for master list template tasks.
            db.execSQL("create table tbl_task_master_list_template (_id integer not null, task_name text    not null, task_repeat_number integer default 0, task_repeat_frequency text    not null, category_name text    not null,task_deleted integer default 0);");

            // tbl_task_master_list defines database table for master list tasks.
            db.execSQL("create table tbl_task_master_list (_id integer primary key autoincrement, task_name text    not null, task_repeat_number integer not null, task_repeat_frequency text    not null, category_name text    not null, category_id integer default 0, task_deleted integer default 0, task_id integer default -1);");

            // tbl_task_history defines database table for task history.
            db.execSQL("create table tbl_task_history (_id integer primary key autoincrement, task_id integer not null, history_task_id integer null, task_history_completed_date text    not null, task_history_date_note text    null, task_history_time_seconds integer default 0, task_history_time_sum integer default 0, task_history_note text    null,task_history_type text    default 'C' );");

            // Pairs of old and new ids with no key or uniqueness, so one old_id can appear more
            // than once.
            db.execSQL("create table tbl_task_map (old_id integer not null, new_id integer not null );");

            db.execSQL("create table tbl_category_map (old_id integer not null, new_id integer not null );");

            // tbl_category defines database table for a category.
            db.execSQL("create table tbl_category (_id integer primary key autoincrement, category_name text    not null, category_colour_hex_code text    not null, category_code text    not null, category_selected integer default 0, category_master_task_selected integer default 0, category_order integer default 99, category_deleted integer default 0, category_use integer default 0, count_tasks integer default 0, count_master_tasks integer default 0, count_archived_tasks integer default 0 );");

            // tbl_reminder table
            db.execSQL("create table tbl_reminder (_id integer primary key autoincrement, reminder_time integer not null, reminder_task_id integer not null );");

            // add view of next task date
            db.execSQL("create view if not exists v_task_next_date as select ifnull(task_parent_task_id, _id) as _id, min(task_next_date) as task_next_date from tbl_task group by ifnull(task_parent_task_id, _id);");

            // add task select view of next task date
            db.execSQL("create view if not exists v_task_select as select t._id as _id, t.task_name as task_name, t.task_start_date as task_start_date, t.task_next_date as task_next_date, t.task_last_date as task_last_date, t.task_repeat_number as task_repeat_number, t.task_repeat_frequency as task_repeat_frequency, t.task_repeat_text as task_repeat_text, t.task_repeat_type as task_repeat_type, t.category_id as category_id, t.task_archived as task_archived, t.master_list_id as master_list_id, t.task_average_time as task_average_time, t.task_days as task_days, t.task_day as task_day, t.task_times as task_times, t.task_time as task_time, t.task_parent_task_id as task_parent_task_id, t.task_history_task_id as task_history_task_id, c.category_name as category_name, c.category_colour_hex_code as category_colour_hex_code, c.category_code as category_code, c.category_order as category_order from tbl_task t  left join tbl_category c on   t.category_id = c._id join v_task_next_date v on   (ifnull(t.task_parent_task_id, t._id) = v._id  and ifnull(t.task_next_date, '') = ifnull(v.task_next_date, ''));");
        } catch (SQLiteException e) {
            // The first failing statement skips the rest of this block, both views included. The
            // blocks below still run, each in its own try.
            e.printStackTrace();
        }

        // link any prior task history records to a history_task_id
        try {
            // tbl_task_history
            // On a new database every table is empty, so these three updates change no rows. They
            // repeat the backfill done by the version 9 upgrade.
            db.execSQL(" update tbl_task_history set history_task_id = task_id where history_task_id ISNULL;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // link tasks to a parent id
        try {
            // tbl_task
            db.execSQL(" update tbl_task set task_parent_task_id = _id where task_parent_task_id ISNULL;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            // tbl_task
            // link any prior task records to a task_history_task_id
            db.execSQL(" update tbl_task set task_history_task_id = _id where task_history_task_id ISNULL;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // add view of task_history by time of day
        try {
            // Inner join: history rows whose task_id has no tbl_task row do not appear.
            db.execSQL("create view if not exists v_task_history_time_of_day as select  t._id as _id,  t.task_time as task_time,  th._id as _id,  th.task_id as task_id,  th.history_task_id as history_task_id,  th.task_history_completed_date as task_history_completed_date,  th.task_history_time_seconds as task_history_time_seconds,  th.task_history_time_sum as task_history_time_sum,  th.task_history_note as task_history_note, th.task_history_type as task_history_type from tbl_task t  join tbl_task_history th   on t._id = th.task_id;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    // Method is called during an upgrade of the database, e.g. if you increase
    // the database version
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("RunMyLife", "Upgrading from version " + oldVersion + " to " + newVersion);

        // using fall through to apply upgrades forwards
        switch (oldVersion) {
            // Drop-and-recreate discards all rows in tbl_task_master_list. These statements are
            // outside any try, so an error ends onUpgrade and SQLiteOpenHelper rolls back the
            // whole upgrade transaction.
            case 1:
                // delete the task master list table
                db.execSQL("DROP TABLE IF EXISTS 'tbl_task_master_list'");
                // recreate the table to accommodate the updates
                db.execSQL("create table tbl_task_master_list (_id integer primary key autoincrement, task_name text    not null, task_repeat_number integer not null, task_repeat_frequency text    not null, category_name text    not null, category_id integer default 0, task_deleted integer default 0, task_id integer default -1);");
            case 2:
                // add master_list_id to tbl_task
                try {
                    db.execSQL("alter table tbl_task ADD master_list_id integer default 0;");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // delete the task master list table
                db.execSQL("DROP TABLE IF EXISTS 'tbl_task_master_list'");
                // recreate the table to accommodate the updates
                db.execSQL("create table tbl_task_master_list (_id integer primary key autoincrement, task_name text    not null, task_repeat_number integer not null, task_repeat_frequency text    not null, category_name text    not null, category_id integer default 0, task_deleted integer default 0, task_id integer default -1);");
            case 3:
                // add category_order to existing db
                try {
                    db.execSQL(" alter table tbl_category ADD category_order integer default 99;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            // Rebuilds tbl_task with the full current schema by rename, create and copy. Copying
            // _id keeps the ids, so tbl_task_history.task_id still points at the same tasks.
            // Columns left out of the copy take their defaults, such as task_repeat_type 'C' and
            // task_deleted 0. When this step succeeds, the tbl_task ALTERs in cases 6, 8 and 9 hit
            // existing columns and their errors are caught.
            case 4:
            case 5:
                try {
                    db.execSQL("alter table tbl_task RENAME TO tbl_task_temp");
                    db.execSQL("create table tbl_task (_id integer primary key autoincrement, task_name text    not null, task_start_date text    not null, task_next_date text    null, task_last_date text    not null, task_repeat_number integer not null, task_repeat_frequency text    not null, task_repeat_text text    not null, task_repeat_type text    default 'C' not null, category_id integer default 1, task_archived integer default 0, average_completion integer default -1, master_list_id integer default 0, task_deleted integer default 0, task_average_time integer default 0, task_times text    null, task_time text    null, task_days text    null, task_day integer null, task_parent_task_id integer null, task_history_task_id integer null);");
                    db.execSQL(" INSERT INTO tbl_task(_id, task_name, task_start_date, task_next_date, task_last_date, task_repeat_number, task_repeat_frequency, task_repeat_text, category_id, task_archived, average_completion, master_list_id) SELECT _id, task_name, task_start_date, task_next_date, task_last_date, task_repeat_number, task_repeat_frequency, task_repeat_text, category_id, task_archived, average_completion, master_list_id from tbl_task_temp;");
                    db.execSQL("DROP TABLE IF EXISTS 'tbl_task_temp'");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            // Both master list tables are dropped and rebuilt, so their rows are lost.
            case 6:
                // delete the task master list template table
                try {
                    db.execSQL("DROP TABLE IF EXISTS 'tbl_task_master_list_template'");
                    // recreate the table to accommodate the updates
                    db.execSQL("create table tbl_task_master_list_template (_id integer not null, task_name text    not null, task_repeat_number integer default 0, task_repeat_frequency text    not null, category_name text    not null,task_deleted integer default 0);");
                    // delete the task master list table
                    db.execSQL("DROP TABLE IF EXISTS 'tbl_task_master_list'");
                    // recreate the table to accommodate the updates
                    db.execSQL("create table tbl_task_master_list (_id integer primary key autoincrement, task_name text    not null, task_repeat_number integer not null, task_repeat_frequency text    not null, category_name text    not null, category_id integer default 0, task_deleted integer default 0, task_id integer default -1);");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                try {
                    // add task_deleted to tbl_task
                    db.execSQL("alter table tbl_task ADD task_deleted integer default 0;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                try {
                    // add category_master_task_selected to tbl_category
                    db.execSQL(" alter table tbl_category ADD category_master_task_selected integer default 0;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                try {
                    // add category_deleted to tbl_category
                    db.execSQL(" alter table tbl_category ADD category_deleted integer default 0;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                try {
                    // add category_use to tbl_category
                    db.execSQL(" alter table tbl_category ADD category_use integer default 0;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            // Existing categories start with 0 in the new count columns; nothing here fills them
            // from current rows.
            case 7:
                // add count_tasks to tbl_category
                try {
                    db.execSQL(" alter table tbl_category ADD count_tasks integer default 0;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // add count_master_tasks to tbl_category
                try {
                    db.execSQL(" alter table tbl_category ADD count_master_tasks integer default 0;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // add count_archived_tasks to tbl_category
                try {
                    db.execSQL(" alter table tbl_category ADD count_archived_tasks integer default 0;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            case 8:
                // add task_repeat_type to tbl_task
                try {
                    // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is
                    // given; existing rows receive 'C'.
                    db.execSQL("alter table tbl_task ADD task_repeat_type text default 'C' not null;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // add task_average_time to tbl_task
                try {
                    db.execSQL("alter table tbl_task ADD task_average_time integer default 0;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // add task_history_time_seconds to tbl_task_history
                try {
                    db.execSQL("alter table tbl_task_history ADD task_history_time_seconds integer default 0;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // add task_history_time_sum to tbl_task_history
                try {
                    db.execSQL("alter table tbl_task_history ADD task_history_time_sum integer default 0;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // add task_history_note to tbl_task_history
                try {
                    db.execSQL("alter table tbl_task_history ADD task_history_note text null;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // add task_history_type to tbl_task_history
                try {
                    db.execSQL("alter table tbl_task_history ADD task_history_type text default 'C';");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // reminder table added
                try {
                    // There is no "if not exists", so an existing tbl_reminder makes this throw,
                    // and the catch lets the upgrade continue.
                    db.execSQL("create table tbl_reminder (_id integer primary key autoincrement, reminder_time integer not null, reminder_task_id integer not null );");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            // Order matters in this step. Columns are added first, then backfilled with each row's
            // own id, and the views come last because they read the new columns. v_task_next_date
            // keeps the earliest task_next_date per group keyed by ifnull(task_parent_task_id,
            // _id). v_task_select joins each task back on that key and date, so only tasks holding
            // their group's earliest date appear. ifnull(..., '') on both sides lets groups whose
            // dates are all null still match. The left join keeps tasks without a category, with
            // null category columns.
            case 9:
                // add task_days to tbl_task
                try {
                    db.execSQL("alter table tbl_task ADD task_days text  null;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // add task_day to tbl_task
                try {
                    db.execSQL("alter table tbl_task ADD task_day integer  null;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // add task_times to tbl_task
                try {
                    db.execSQL("alter table tbl_task ADD task_times text  null;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // add task_time to tbl_task
                try {
                    db.execSQL("alter table tbl_task ADD task_time text  null;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // add task_parent_task_id to tbl_task
                try {
                    db.execSQL("alter table tbl_task ADD task_parent_task_id integer  null;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // add history_task_id to tbl_task_history
                try {
                    db.execSQL("alter table tbl_task_history ADD history_task_id integer null;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // link any prior task history records to a history_task_id
                try {
                    // tbl_task_history
                    // Existing history rows get their own task_id.
                    db.execSQL(" update tbl_task_history set history_task_id = task_id where history_task_id ISNULL;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // link tasks to a parent id
                try {
                    // tbl_task
                    // Every existing task becomes its own parent, so v_task_next_date puts each
                    // one in a group of one.
                    db.execSQL(" update tbl_task set task_parent_task_id = _id where task_parent_task_id ISNULL;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // add task_history_task_id to tbl_task
                try {
                    // Must come before the backfill below, which writes this column.
                    db.execSQL("alter table tbl_task ADD task_history_task_id integer  null;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                try {
                    // tbl_task
                    // link any prior task records to a task_history_task_id
                    db.execSQL(" update tbl_task set task_history_task_id = _id where task_history_task_id ISNULL;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // add task_history_date_note to tbl_task_history
                try {
                    db.execSQL("alter table tbl_task_history ADD task_history_date_note text null;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // add next_list view
                try {
                    //create view
                    db.execSQL("create view if not exists v_task_next_date as select ifnull(task_parent_task_id, _id) as _id, min(task_next_date) as task_next_date from tbl_task group by ifnull(task_parent_task_id, _id);");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // add task select view
                try {
                    //create view
                    db.execSQL("create view if not exists v_task_select as select t._id as _id, t.task_name as task_name, t.task_start_date as task_start_date, t.task_next_date as task_next_date, t.task_last_date as task_last_date, t.task_repeat_number as task_repeat_number, t.task_repeat_frequency as task_repeat_frequency, t.task_repeat_text as task_repeat_text, t.task_repeat_type as task_repeat_type, t.category_id as category_id, t.task_archived as task_archived, t.master_list_id as master_list_id, t.task_average_time as task_average_time, t.task_days as task_days, t.task_day as task_day, t.task_times as task_times, t.task_time as task_time, t.task_parent_task_id as task_parent_task_id, t.task_history_task_id as task_history_task_id, c.category_name as category_name, c.category_colour_hex_code as category_colour_hex_code, c.category_code as category_code, c.category_order as category_order from tbl_task t  left join tbl_category c on   t.category_id = c._id join v_task_next_date v on   (ifnull(t.task_parent_task_id, t._id) = v._id  and ifnull(t.task_next_date, '') = ifnull(v.task_next_date, ''));");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // add view of task_history by time of day
                try {
                    // "if not exists" leaves an existing view untouched, so a changed view
                    // definition needs a drop first.
                    db.execSQL("create view if not exists v_task_history_time_of_day as select  t._id as _id,  t.task_time as task_time,  th._id as _id,  th.task_id as task_id,  th.history_task_id as history_task_id,  th.task_history_completed_date as task_history_completed_date,  th.task_history_time_seconds as task_history_time_seconds,  th.task_history_time_sum as task_history_time_sum,  th.task_history_note as task_history_note, th.task_history_type as task_history_type from tbl_task t  join tbl_task_history th   on t._id = th.task_id;");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
        }
    }

}
