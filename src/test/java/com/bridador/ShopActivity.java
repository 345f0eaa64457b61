package com.bridador;

import android.os.Bundle;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridador.activities.BridaDorActivity;

/**
 * A host screen for the SDK's jobs under the SDK's activity base class: a title, a button and a
 * grid (selectors framelayout:eq(0)>linearlayout:eq(0)>textview:eq(0), >button:eq(0),
 * >gridview:eq(0)).
 */
public class ShopActivity extends BridaDorActivity {
    TextView title;
    Button buy;
    GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        title.setText("Catalogue");
        buy = new Button(this);
        buy.setText("Buy");
        grid = new GridView(this);
        root.addView(title);
        root.addView(buy);
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
        setContentView(root);
    }
}
