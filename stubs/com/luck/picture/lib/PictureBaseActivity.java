// Stand-in for PictureSelector 2 (com.luck.picture.lib.PictureBaseActivity): the base of the
// library's own picker screens. The picker here is the system's, so no screen of this kind runs.
package com.luck.picture.lib;

import androidx.appcompat.app.AppCompatActivity;

public abstract class PictureBaseActivity extends AppCompatActivity {
}
