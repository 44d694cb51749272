/*
 * Maps dialog commands to Registry.choice: OK or accept sets 1, decline sets 2, and any other
 * command leaves it unchanged. It also carries six counters that Counter.fill sets up on
 * construction.
 */
package com.jalrorel.sdk.android;

final class StateListener implements ActionListener
{
    final Counter[] counters;
    
    StateListener() {
        Counter.fill(this.counters = new Counter[6], 6);
    }
    
    @Override
    public final void onAction(final Command command, final BaseComponent target) {
        if (command == CommonCommands.ok || command == Registry.acceptCommand) {
            Registry.choice = 1;
        }
        else if (command == Registry.declineCommand) {
            Registry.choice = 2;
        }
    }
}
