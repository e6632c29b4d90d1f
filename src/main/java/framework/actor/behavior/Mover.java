package framework.actor.behavior;

import framework.map2.TileMap;

/**
 * Both methods return whether the owner was given a move this call.
 */
public interface Mover {

    /// \brief begin to move somewhere
    boolean step( TileMap map );

    /// \brief continue the current movement
    boolean moveAgain( TileMap map );

}
