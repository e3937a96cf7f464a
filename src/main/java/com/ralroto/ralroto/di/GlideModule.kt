package com.ralroto.ralroto.di

import com.bumptech.glide.module.AppGlideModule

/**
 * Fully qualified because this class shares the annotation's name.
 */
@com.ralroto.ralroto.di.GlideModule
class GlideModule : AppGlideModule()
