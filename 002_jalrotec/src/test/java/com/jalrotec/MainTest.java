/*
 * Runs only PartTest's shared checks, expecting a broadcast with § formatting codes.
 */
package com.jalrotec;

class MainTest extends PartTest {

    MainTest() {
        super("§c[§eLow TPS Restart§c]§r §lServer Restarting due to low TPS/Memory");
    }
}
