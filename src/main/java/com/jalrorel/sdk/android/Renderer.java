package com.jalrorel.sdk.android;

abstract class Renderer {
	abstract void render(int request, int resultCode, ProductInfo product);
}
