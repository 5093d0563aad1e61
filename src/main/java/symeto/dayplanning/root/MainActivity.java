/*
 * Entry activity that shows today's date and chains the app's first screens through
 * activity-result launchers. On a fresh start an incoming data URI is forwarded to
 * RestoreActivity; otherwise today's DayActivity opens once its Day is available. A DayActivity
 * result either opens another date range and loops, or falls through to SelectActivity, whose
 * return finishes this activity. On recreation nothing is launched again.
 */
package symeto.dayplanning.root;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import symeto.dayplanning.R;
import symeto.dayplanning.cals.LocalCalendar;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.datecoded.DayActivity;
import symeto.dayplanning.datecoded.DaysRangeActivity;
import symeto.dayplanning.files.RestoreActivity;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.Model;

public class MainActivity extends RootActivity
    {
    private ActivityResultLauncher<Intent> editLauncher;
    private ActivityResultLauncher<Intent> selectLauncher;
    /**
     * Today's date code, read once in onCreate and used for the title and for every launch.
     */
    private int now;


    @Override
    protected int getLayoutId()
        {
        return R.layout.start_panel;
        }


    @Override
    protected int getMenuId()
        {
        return 0;
        }


    @Override
    protected void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);
        ActivityResultLauncher<Intent> restoreLauncher= createRestoreLauncher();
        editLauncher= createEditLauncher();
        selectLauncher= createSelectLauncher();
        now= LocalCalendar.getDateNow();
        setTitle();

        if (savedInstanceState == null)
            {
            // Only a fresh start resets the flag and launches a screen, so recreation does not
            // start a second chain.
            Global.setPermsRequired(false);
            Intent intent = getIntent();
            Uri uri = intent.getData();
            if(uri!= null)
                {
                Debug.trace("PlannerActivity onCreate appel avec uri : "+uri.getPath());
                Intent intentBounce= new Intent(this, RestoreActivity.class);
                intentBounce.setData(uri);
                restoreLauncher.launch(intentBounce);
                }
            else
                start();
            }
        }


    private void setTitle()
        {
        String datetext= MyDateFormat.fullShortStringDate(now);
        TextView tv= findViewById(R.id.textView_date);
        tv.setText(datetext);
        }


    private ActivityResultLauncher<Intent> createRestoreLauncher()
        {
        return createIntentLauncher(result->
            {
            int resultCode= result.getResultCode();
            // Result code 12 or RESULT_OK continues to SelectActivity for today; any other result,
            // such as a cancelled restore, finishes this activity.
            if(resultCode== 12 || resultCode== RESULT_OK) // starts default
                startNowSelectActivity();
            else
                {
                Debug.trace("MainActivity RestoreLauncher UID_RESTORE cancelled");
                finish();
                }
            });
        }


    private void start()
        {
        // The check is deferred to the UI queue through activityFrame; when Model.getDay returns
        // null, DayActivity is started later from onDayCreated instead.
        activityFrame.post(()->
            {
            if(Model.getDay(now, this) != null)
                startNowDayActivity();
            else
                Debug.trace("MainActivity start waiting for DB");
            });
        }


    @Override
    public void onDayCreated(Day day)
        {
        // The day is computed and cached before DayActivity is launched for today.
        computeDay(day);
        Model.putInCache(day);
        startNowDayActivity();
        }


    private void startNowDayActivity()
        {
        Intent intent = new Intent(this, DayActivity.class);
        intent.putExtra("Date", now);
        editLauncher.launch(intent);
        }


    private ActivityResultLauncher<Intent> createEditLauncher()
        {
        return createIntentLauncher(result->
            {
            int resultCode= result.getResultCode();
            Intent intent= result.getData();
            // A result other than 12 that carries data is read as a request to open the range for
            // its "Date" extra, reusing editLauncher so the loop continues; a date code that
            // yields no intent finishes the activity, and code 12 or missing data goes to
            // SelectActivity.
            if(resultCode!= 12 && intent!= null)
                {
                int dateCode= intent.getIntExtra("Date", 0);
                Intent intent2= DaysRangeActivity.getIntentForDateCode(this, dateCode);
                if(intent2!= null)
                    editLauncher.launch(intent2);
                else
                    {
                    Debug.error("MainActivity createEditLauncher dateCode erronné "+dateCode);
                    finish();
                    }
                }
            else
                startNowSelectActivity();
            });
        }


    private void startNowSelectActivity() // default start
        {
        Intent intent = new Intent(this, SelectActivity.class);
        intent.putExtra("Date", now);
        selectLauncher.launch(intent);
        }


    private ActivityResultLauncher<Intent> createSelectLauncher()
        {
        return createIntentLauncher(result->
            {
            // Returning from SelectActivity ends this activity, whatever the result code.
            Debug.trace("MainActivity SelectLauncher retour finish");
            finish();
            });
        }
    }
