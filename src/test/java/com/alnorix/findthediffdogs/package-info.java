// Text is measured for real only in native graphics; in legacy mode the font-fitting loops never end.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.alnorix.findthediffdogs;

import org.robolectric.annotation.GraphicsMode;
