package com.jalrorel.sdk.android;

abstract class Renderer {
	abstract void render(int x, int y, ProductInfo product);
}
