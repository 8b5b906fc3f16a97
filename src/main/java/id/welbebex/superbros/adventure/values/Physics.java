/*
 * Holds fixed speed and gravity values for the player and other game objects.
 */
package id.welbebex.superbros.adventure.values;

public class Physics {

    //player config
    public static final float PLAYER_SPEED = 270f;
    public static final float PLAYER_GRAVITY = 25f;

    //object config
    public static final float OBJ_GRAVITY = 15f;
    public static final float HIGH_VERT_GRAV = 30f;

}
