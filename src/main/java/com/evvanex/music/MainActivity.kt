/*
 * Hosts the Compose UI: it draws edge to edge on a full-screen surface filled with the deep
 * background colour and hands the activity's MainViewModel to AppRoot.
 */
package com.evvanex.music

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.evvanex.music.ui.AppRoot
import com.evvanex.music.ui.MainViewModel
import com.evvanex.music.ui.theme.Palette

class MainActivity : ComponentActivity() {
    /**
     * Because it comes from viewModels(), the same instance outlives configuration changes such as
     * rotation.
     */
    private val vm: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is called before setContent, so content can lay out behind the system bars.
        enableEdgeToEdge()
        setContent {
            Surface(
                modifier = Modifier.fillMaxSize().background(Palette.bgDeep),
            ) {
                AppRoot(vm = vm)
            }
        }
    }
}
