/*
 * Lists the sermons of one series of a church, fetched through SermonsService using the churchId
 * and seriesId extras, and opens SermonActivity for the tapped sermon with the same churchId.
 */
package com.evbevik.deepen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevik.deepen.adapters.SermonAdapter;
import com.evbevik.deepen.data.Sermon;
import com.evbevik.deepen.data.SermonsServiceData;
import com.evbevik.deepen.services.SermonsService;
import com.evbevik.deepen.services.SermonsServiceListener;

import java.util.List;

public class SermonsActivity extends AppCompatActivity implements SermonsServiceListener, SermonAdapter.SermonClickListener {

    /**
     * Replaced by the intent extra in onCreate and passed on to each sermon that is opened.
     */
    private String churchId = "";
    private RecyclerView sermons;
    private List<Sermon> sermonList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sermons);

        Intent intent = getIntent();
        churchId = intent.getStringExtra("churchId");
        String seriesId = intent.getStringExtra("seriesId");

        findViewById(R.id.back).setOnClickListener(b -> {
            finish();
        });

        sermons = findViewById(R.id.sermons);

        SermonsService sermonsService = new SermonsService(this, this);
        sermonsService.getSeriesSermons(churchId, seriesId);
    }

    @Override
    public void sermonsServiceComplete(SermonsService.Type type, SermonsServiceData data) {
        // Every reply is treated as the series list without checking its type. sermonList is kept
        // so that onSermonClick can map a row index to its sermon id.
        sermonList = data.sermons;

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        sermons.setLayoutManager(layoutManager);
        SermonAdapter sermonAdapter = new SermonAdapter(SermonsActivity.this, sermonList, "series");
        sermonAdapter.setClickListener(SermonsActivity.this);
        sermons.setAdapter(sermonAdapter);

    }

    @Override
    public void serviceError(String error) {

    }

    @Override
    public void onSermonClick(View view, int index, String source) {
        // index is a position in sermonList; no adapter is set before the first reply, so a click
        // cannot come before the list exists.
        Intent intent = new Intent(SermonsActivity.this, SermonActivity.class);
        intent.putExtra("churchId", churchId);
        intent.putExtra("sermonId", sermonList.get(index).sermonId);
        startActivity(intent);
    }

}
