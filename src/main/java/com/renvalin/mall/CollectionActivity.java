/*
 * Shows the user's saved goods and saved stores as two tabs sharing one container. Both fragments
 * are created in onCreate, and the goods one is added at once. show() hides the fragment held in
 * mContent and adds or reveals the chosen one, so each fragment is added at most once and is later
 * hidden rather than removed. Each tab click pairs show() with swapping the title colours and
 * indicator icons. The close button finishes the activity.
 */
package com.renvalin.mall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvalin.mall.fragment.CollectGoodsFragment;
import com.renvalin.mall.fragment.CollectStoreFragment;

public class CollectionActivity extends BaseAppCompatActivity implements View.OnClickListener{

    private View btn_close;
    private LinearLayout collect_goods_tab;
    private LinearLayout collect_store_tab;
    private TextView collect_goods_tab_name;
    private TextView collect_store_tab_name;
    private ImageView collect_goods_tab_icon;
    private ImageView collect_store_tab_icon;


    private CollectGoodsFragment collectGoodsFragment;
    private CollectStoreFragment collectStoreFragment;

    /**
     * Replaced with a fresh transaction on each switch, because a committed transaction cannot be
     * reused.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * The fragment currently visible in collect_frame; show() compares the target against it and
     * then updates it.
     */
    private Fragment mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        collect_goods_tab = (LinearLayout)findViewById(R.id.collect_goods_tab);
        collect_store_tab = (LinearLayout)findViewById(R.id.collect_store_tab);
        collect_goods_tab_name = (TextView) findViewById(R.id.collect_goods_tab_name);
        collect_store_tab_name = (TextView) findViewById(R.id.collect_store_tab_name);
        collect_goods_tab_icon = (ImageView) findViewById(R.id.collect_goods_tab_icon);
        collect_store_tab_icon = (ImageView) findViewById(R.id.collect_store_tab_icon);
        btn_close = findViewById(R.id.btn_close);
        collect_goods_tab.setOnClickListener(this);
        collect_store_tab.setOnClickListener(this);
        btn_close.setOnClickListener(this);

        collectGoodsFragment = new CollectGoodsFragment();
        collectStoreFragment = new CollectStoreFragment();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.collect_frame,collectGoodsFragment).commit();
        // The goods tab starts selected; only its title colour is set here, and the icons keep
        // their layout visibility.
        collect_goods_tab_name.setTextColor(getResources().getColor(R.color.background_red));
        mContent = collectGoodsFragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_close:
                finish();
                break;
            case R.id.collect_goods_tab:
                show(collectGoodsFragment);
                collect_goods_tab_name.setTextColor(getResources().getColor(R.color.background_red));
                collect_store_tab_name.setTextColor(getResources().getColor(R.color.gray_other4));
                collect_goods_tab_icon.setVisibility(View.VISIBLE);
                collect_store_tab_icon.setVisibility(View.INVISIBLE);
                break;
            case R.id.collect_store_tab:
                show(collectStoreFragment);
                collect_store_tab_name.setTextColor(getResources().getColor(R.color.background_red));
                collect_goods_tab_name.setTextColor(getResources().getColor(R.color.gray_other4));
                collect_store_tab_icon.setVisibility(View.VISIBLE);
                collect_goods_tab_icon.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public void show(Fragment fragment){
        // Tapping the already selected tab does nothing.
        if (mContent!=fragment){
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The first visit adds the fragment; later visits only show it again, so its state is
            // kept while it is hidden.
            if (!fragment.isAdded()){
                fragmentTransaction.hide(mContent);
                fragmentTransaction.add(R.id.collect_frame,fragment);
                fragmentTransaction.commit();
            }else {
                fragmentTransaction.hide(mContent);
                fragmentTransaction.show(fragment);
                fragmentTransaction.commit();
            }
            mContent = fragment;
        }
    }
}
