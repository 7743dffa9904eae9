package com.lordavia.p7zipapp.ui.luckyroller;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lordavia.p7zipapp.ui.BaseActivity;
import com.lordavia.pro.rarextractor.R;

/**
 * Activity hosting {@link LuckyRollerFragment}.
 */
public class LuckyRollerAct extends BaseActivity {

  private Toolbar toolbar;

  /**
   * Sets the toolbar as the action bar and adds the roller fragment on first creation.
   *
   * @param savedInstanceState if the activity is re-initialised to previously frozen state,
   *                           {@code savedInstanceState} would be non-null.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_lucky_roller);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.label_try_your_luck);

    // The fragment is added only on first creation; after a restore the fragment manager has
    // already re-attached the saved one, so adding again would stack a duplicate.
    if(savedInstanceState == null) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.add(R.id.content, LuckyRollerFragment.newInstance(), "LucyRollerFgt");
      ft.commit();
    }

    com.b.a.b.a(this, 0);

  }

  @Override protected String getAdTag() {
    return LuckyRollerAct.class.getSimpleName();
  }

  /**
   * The home (up) button closes this activity; the event still goes on to the base class.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

}
