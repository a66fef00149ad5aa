/*
 * Subclasses FileProvider unchanged, giving the app its own provider class to declare.
 */
package com.obvanix.sdk.platform.impl;

import androidx.core.content.FileProvider;

public class ShareFileProvider extends FileProvider {
}
