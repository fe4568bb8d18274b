package com.solnelin.earthlwp;

import android.service.wallpaper.WallpaperService;

import org.rajawali3d.wallpaper.Wallpaper;

public class Service extends Wallpaper{

	private Renderer mRenderer;
	
	/**
	 * Creates the {@link Renderer} and wraps it in a wallpaper engine.
	 */
	@Override
	public WallpaperService.Engine onCreateEngine() {
		// Each new engine gets its own Renderer, and mRenderer keeps only the most recent one.
		mRenderer = new Renderer(this);
		return new Wallpaper.WallpaperEngine(getBaseContext(), mRenderer);
	}

}
