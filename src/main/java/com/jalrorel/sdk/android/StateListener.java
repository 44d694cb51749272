package com.jalrorel.sdk.android;

final class StateListener implements ActionListener
{
    final Counter[] counters;
    
    StateListener() {
        Counter.fill(this.counters = new Counter[6], 6);
    }
    
    @Override
    public final void onStateChanged(final Command command, final SoundManager soundManager) {
        if (command == CommonCommands.ok || command == Registry.acceptCommand) {
            Registry.choice = 1;
        }
        else if (command == Registry.declineCommand) {
            Registry.choice = 2;
        }
    }
}
