// Stand-in for the object-action library: the kind of prompt shown to a player.
package com.simsilica.action;

public enum PromptType {
    Text, Confirm
}
