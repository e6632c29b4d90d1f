package framework.actor;

import framework.Sys;
import framework.map2.TileMap;

/**
 * 维护一个精灵列表。
 * Sprite list structure : a doublely-connected-list with a size value.
 */
public final class SpriteList {

    public Npc head;
    public int count;

    private TileMap map;

    public SpriteList( TileMap map ) {
        this.map = map;
    }

    /**
     * Requires a non-null head. Walks every node, so each add costs O(n).
     */
    private Npc findTail() {
        Npc node = head;
        if( node.next == null ) {
            return node;
        }
        while( node.next != null ) {
            node = node.next;
            if( node.next == null ) {
                break;
            }
        }
        return node;
    }

    /**
     * get a instance sprite by id from list.
     * @param id sprite.id
     * @return a sprite to an int id
     */
    public final Npc getById( int id ) {
        for( Npc it = head; it != null; it = it.next ) {
            if( it.spriteKey == id ) {
                return it;
            }
        }

        if( Sys.ENABLE_LOG ) {
            System.out.println( "Sprite get null of id " + id );
        }
        return null;
    }

    public final void clear() {
        // Both are checked, so a list with a stale count but no head is left untouched.
        if( count == 0 || head == null ) {
            return;
        }
        Npc node = head;
        while( node != null ) {
            // next is saved before the links are cut, because the loop cannot follow node.next
            // afterwards.
            final Npc next = node.next;

            node.release();

            // free reference
            node.prev = null;
            node.next = null;
            node = next;
        }

        head.prev = null;
        head.next = null;
        head = null;

        count = 0;
    }

    /**
     * Add a node to the sprite list, unless a sprite with the same
     * id is already contained.
     * 
     * @param node Sprite , the node to add to spritelist.
     */
    public final void add( Npc node ) {

        // An empty list takes the node as head without a duplicate check.
        if( head == null ) {
            head = node;
            if( Sys.ENABLE_LOG ) {
                System.out.println( "add new role" );
            }
        } else {
            /* Add to end of the list */

            if( node.spriteKey >= 0 && getById( node.spriteKey ) != null ) {
                if( Sys.ENABLE_LOG ) {
                    System.out.println( " already contain " );
                }
                return;
            }

            if( Sys.ENABLE_LOG ) {
                System.out.println( " not contain " + node.spriteKey );
            }
            final Npc tail = findTail();
            tail.next = node;
            node.prev = tail;
        }
        // A removed sprite keeps its old next link (ScriptCommands.clearEnemies reads it
        // after remove), so a sprite added again must not bring it along.
        node.next = null;
        count++;

        // Every successful add asks the map to recenter.
        map.markRecenter();
    }

    /**
     * Removes a sprite from the sprite list.
     *
     * @param sprite Sprite to remove
     */

    public final void remove( Npc sprite ) {
        
        if( sprite == null ) {
            return;
        }
        // The sprite is released before unlinking, even if it is not in this list.
        sprite.release();

        // An empty list holds no head to compare with.
        if( head != null && head.equals( sprite ) ) {
            head = head.next;
            if( head != null ) {
                head.prev = null;
            }
            count--;
        } else {
            // a node linked on neither side is not counted
            boolean error = true;
            if( sprite.prev != null ) {
                error = false;
                sprite.prev.next = sprite.next;
            }

            if( sprite.next != null ) {
                sprite.next.prev = sprite.prev;
                error = false;
            }
            if( !error ) {
                count--;
            }
        }

        // Runs on every non-null removal, whether or not a node was unlinked or counted.
        map.markRecenter();

    }

}
