package com.jalrorel.sdk.android;

abstract class Renderer {
	abstract void render(int requestCode, int result, ProductInfo product);
}
