package com.example.teamplayer

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The app's only activity: the player screen, with the panels and overlays over the video. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
