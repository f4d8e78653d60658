// Stand-in for the Minecraft server API (see org.bukkit.Server): the server's commands by name.
package org.bukkit.command;

import java.util.HashMap;
import java.util.Map;

public class CommandMap {
    private final Map<String, Command> commands = new HashMap<>();

    public boolean register(String fallbackPrefix, Command command) {
        commands.put(command.name, command);
        return true;
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }
}
