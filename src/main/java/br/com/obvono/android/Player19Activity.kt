/*
 * Inflates the player layout, then decodes a JPEG from a fixed absolute path and shows it in the
 * thumbnail view.
 */
package br.com.obvono.android

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.SeekBar

class Player19Activity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player19)


        val imagethumb: ImageView = findViewById(R.id.imagethumb)
        val seekbarthumb: SeekBar = findViewById(R.id.seekbarthumb)


        // BitmapFactory returns null when the file is missing or undecodable, so the type is
        // nullable and the ImageView is then left empty.
        val bitmap: Bitmap? = BitmapFactory.decodeFile("/imageline.jpg")
        imagethumb.setImageBitmap(bitmap)


    }
}
