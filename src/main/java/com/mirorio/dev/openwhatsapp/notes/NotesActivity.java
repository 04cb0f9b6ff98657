/*
 * Single-note screen: the saved text is loaded from the notes preferences in onCreate and written
 * back in onPause, so whatever was typed survives leaving and reopening the screen.
 */
package com.mirorio.dev.openwhatsapp.notes;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mirorio.dev.openwhatsapp.R;

/** Keeps one note: it is stored in preferences when the screen is left and shown again next time. */
public class NotesActivity extends AppCompatActivity {
    private EditText noteEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(v -> finish());
        }
        noteEditText = findViewById(R.id.note_text);
        // An empty string stands in when no note has been saved yet.
        noteEditText.setText(getSharedPreferences("notes", MODE_PRIVATE).getString("note", ""));
    }

    /**
     * onPause runs whenever the screen leaves the foreground, including before it is finished or
     * recreated, so the note is saved on every exit path.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // apply writes to disk in the background, so a later onCreate reads the new note from
        // memory even before the write has finished.
        getSharedPreferences("notes", MODE_PRIVATE).edit()
                .putString("note", noteEditText.getText().toString()).apply();
    }
}
