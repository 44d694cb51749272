package com.jalrorel.sdk.android;

final class ScreenBinding
{
    private final InputHandler input;
    final LocationScreen screen;
    final ScreenController controller;
    final int id;
    final String name;
    final String label;
    
    ScreenBinding(final InputHandler input, final LocationScreen screen, final ScreenController controller, final int id, final String name, final String label) {
        this.input = input;
        this.screen = screen;
        this.controller = controller;
        this.id = id;
        this.name = name;
        this.label = label;
    }
    
    void show() {
        this.controller.reset();
    }
    
    void handleInput(final Holder holder, final InputEvent inputEvent) {
        this.input.handle(holder, inputEvent);
        if (this.input.isActive()) {
            this.controller.select();
        }
        else {
            this.controller.reset();
        }
    }
    
    void update(final FrameTime frameTime) {
        this.controller.update(frameTime);
    }
}
