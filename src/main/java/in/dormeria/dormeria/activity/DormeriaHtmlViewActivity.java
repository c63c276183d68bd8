/*
 * Shows one page in two fragments stacked in the same container, a normal view and a text view,
 * with a third button that passes the page to an audio screen. onCreate works out the page url
 * from the starting intent and builds both fragments from it and this activity. It adds both
 * fragments and leaves only the normal one visible. After that, the buttons swap which fragment is
 * hidden, and setUrl followed by a replace method rebuilds both fragments for a new url.
 */
package in.dormeria.dormeria.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import in.dormeria.dormeria.R;
import in.dormeria.dormeria.fragment.DormeriaHtmlNormalFragment;
import in.dormeria.dormeria.fragment.DormeriaHtmlTextFragment;
import in.dormeria.dormeria.util.HttpUtils;

public class DormeriaHtmlViewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Starts as the root page prefix. onCreate either swaps it for an absolute address or appends
     * a relative path to it.
     */
    public String url = HttpUtils.rootPageUrl;
    private Button eBookButton;
    private Button normalButton;
    private Button audioOffLineButton;
    private DormeriaHtmlNormalFragment dormeriaHtmlNormalFragment;
    private DormeriaHtmlTextFragment dormeriaHtmlTextFragment;

    /**
     * Taken when the activity object is built; every transaction in this class goes through this
     * one manager.
     */
    private FragmentManager fm = getFragmentManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dormeria_html_view);
        eBookButton = (Button) findViewById(R.id.eBookButton);
        normalButton = (Button) findViewById(R.id.normalButton);
        audioOffLineButton = (Button) findViewById(R.id.audioOffLineButton);
        normalButton.setOnClickListener(this);
        eBookButton.setOnClickListener(this);
        audioOffLineButton.setOnClickListener(this);

        // The starting intent must carry extras with a "url" string, or getString or startsWith
        // throws. A value such as "ch1/p2.htm" is appended to the root prefix, while one starting
        // with "http" is used as it is.
        Bundle bundle = getIntent().getExtras();
        if (bundle.getString("url").startsWith("http")) {
            url = bundle.getString("url");
        } else {
            url += bundle.getString("url");
        }
        dormeriaHtmlNormalFragment = DormeriaHtmlNormalFragment.newInstance(url, this);
        dormeriaHtmlTextFragment = DormeriaHtmlTextFragment.newInstance(url, this);
        setFragment(url);
    }

    /**
     * Adds both fragments in one commit, so later switching between them is only a show or hide,
     * not a rebuild.
     */
    public void setFragment(String url) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.frameLayout, dormeriaHtmlNormalFragment);
        transaction.add(R.id.frameLayout, dormeriaHtmlTextFragment);
        transaction.show(dormeriaHtmlNormalFragment);
        transaction.hide(dormeriaHtmlTextFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Each click opens its own transaction. The chosen button takes fontColor1 and the others
        // take fontColor4. The audio button starts DormeriaEBookAudioActivity with the current url
        // and changes neither the fragments nor the colors, so its transaction commits with
        // nothing in it.
        FragmentTransaction transaction = fm.beginTransaction();
        switch (v.getId()) {
            case R.id.normalButton:
                transaction.hide(dormeriaHtmlTextFragment);
                transaction.show(dormeriaHtmlNormalFragment);
                normalButton.setTextColor(getResources().getColor(R.color.fontColor1));
                eBookButton.setTextColor(getResources().getColor(R.color.fontColor4));
                audioOffLineButton.setTextColor(getResources().getColor(R.color.fontColor4));
                break;
            case R.id.eBookButton:
                transaction.show(dormeriaHtmlTextFragment);
                transaction.hide(dormeriaHtmlNormalFragment);
                eBookButton.setTextColor(getResources().getColor(R.color.fontColor1));
                normalButton.setTextColor(getResources().getColor(R.color.fontColor4));
                audioOffLineButton.setTextColor(getResources().getColor(R.color.fontColor4));
                break;
            case R.id.audioOffLineButton:
                Intent intent1 = new Intent(DormeriaHtmlViewActivity.this, DormeriaEBookAudioActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                intent1.putExtras(bundle);
                startActivity(intent1);
                break;
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * Only stores the value. Fragments already built keep their old url until replaceEBookFragment
     * or replaceNormalFragment rebuilds them.
     */
    public void setUrl(String u) {
        this.url = u;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Rebuilds both fragments from the current url, which setUrl may have changed. Both old
     * instances are removed in the same transaction, so the container ends up holding only the new
     * pair, with the same one of them hidden as before.
     */
    public void replaceEBookFragment() {
        // A hidden normal fragment means the text view is on screen. For example, after an
        // eBookButton click onText is true, so the new normal fragment is hidden and the new text
        // fragment shows.
        boolean onText = dormeriaHtmlNormalFragment.isHidden();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(dormeriaHtmlTextFragment);
        transaction.remove(dormeriaHtmlNormalFragment);
        dormeriaHtmlTextFragment = DormeriaHtmlTextFragment.newInstance(url, this);
        dormeriaHtmlNormalFragment = DormeriaHtmlNormalFragment.newInstance(url, this);
        transaction.add(R.id.frameLayout, dormeriaHtmlTextFragment);
        transaction.add(R.id.frameLayout, dormeriaHtmlNormalFragment);
        // Newly added fragments are visible, so hiding exactly one of them leaves the other
        // showing.
        transaction.hide(onText ? dormeriaHtmlNormalFragment : dormeriaHtmlTextFragment);
        transaction.commit();
    }

    /**
     * Same steps as replaceEBookFragment: removes both fragments, builds a new pair from the
     * current url and hides whichever one was hidden before.
     */
    public void replaceNormalFragment() {
        boolean onText = dormeriaHtmlNormalFragment.isHidden();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(dormeriaHtmlTextFragment);
        transaction.remove(dormeriaHtmlNormalFragment);
        dormeriaHtmlTextFragment = DormeriaHtmlTextFragment.newInstance(url, this);
        dormeriaHtmlNormalFragment = DormeriaHtmlNormalFragment.newInstance(url, this);
        transaction.add(R.id.frameLayout, dormeriaHtmlTextFragment);
        transaction.add(R.id.frameLayout, dormeriaHtmlNormalFragment);
        transaction.hide(onText ? dormeriaHtmlNormalFragment : dormeriaHtmlTextFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the normal fragment is sent stop(), after super.onDestroy() has run.
        dormeriaHtmlNormalFragment.stop();
    }
}
