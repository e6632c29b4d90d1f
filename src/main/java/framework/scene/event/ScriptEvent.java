package framework.scene.event;

import framework.Global;
import framework.map.MapScene;
import framework.map2.TileMap;
import framework.actor.Npc;
import framework.script.ScriptParser;
import framework.script.ScriptState;
import framework.util.Rect;

/**
 * 绑定在地图区域或NPC上的脚本事件。
 *
 * 事件类型(stype):
 * 0 区域事件，玩家每次换格且位于区域时触发
 * 1 立即触发一次，触发后自动消失
 * 2 玩家面对NPC并按下确认键时触发
 * 3 以跳过模式立即触发一次，触发后自动消失
 * 4 区域事件，触发一次后自动消失
 */
final public class ScriptEvent {

    // area in which event was held
    public Rect area;

    // name of the script run by this event
    public String script;

    // NPC associated with this event
    public Npc npc;

    /**
     * Set only by the constructor; nothing in this class reads it.
     */
    public boolean persistent;

    // passed on to the script state when the event runs
    boolean consumed;

    /**
     * area, script and stype are assigned after construction. Type 2 and toString both dereference
     * npc, so they need a non-null npc.
     */
    public ScriptEvent( boolean p, Npc npc ) {
        this.persistent = p;
        this.npc = npc;
    }

    /**
     * @param map
     */
    private synchronized void unregister( TileMap map ) {
        map.objs.removeElement( this );
    }

    public final void setConsumed( boolean value ) {
        this.consumed = value;
    }

    /**
     * 检测条件.尝试触发事件,若成功,返回true,同时执行脚本.否则为False
     *
     * @param scene scene holding the main hero and the map
     */
    public final boolean trigger( MapScene scene ) {
        Npc player = scene.getMainHero();
        TileMap map = scene.mapController;

        // play onetime, then remove
        if( stype == 1 ) {
            final ScriptState state = ScriptParser.loadScript( script, npc, consumed );
            ScriptParser.registerScript( state );
            // Removal from map.objs happens after registerScript, so the script runs while this
            // event is still registered.
            unregister( map );
            return false;
        }

        // event when entering area ( repeat on entering new tile )
        if( stype == 0 && player.tileChanged ) {
            if( !this.area.contains( player.x, player.y ) ) {
                return false;
            }
            final ScriptState state = ScriptParser.loadScript( script, npc, consumed );
            ScriptParser.registerScript( state );
            return true;
        }
        // area event, removed once triggered
        else if( stype == 4 ) {
            if( !this.area.contains( player.x, player.y ) ) {
                return false;
            }
            final ScriptState state = ScriptParser.loadScript( script, npc, consumed );
            ScriptParser.registerScript( state );
            unregister( map );
            return true;
        }

        // event triggered by firing
        else if( stype == 2 ) {
            if( !npc.isVisible() ) {
                return false;
            }
            // Skips an event bound to the player itself.
            if( player.equals( npc ) ) {
                return false;
            }
            // if we're facing the sprite && key is pressed
            if( player.isFacing( npc ) && Global.Fire() ) {
                // Turns the NPC to face the player before the script starts.
                npc.trySetFacing( player.getOppositeDirection() );
                final ScriptState state = ScriptParser.loadScript( script, npc, consumed );
                ScriptParser.registerScript( state );
                // Clears the key state so the same press is not seen again by later checks.
                Global.resetKeyState();
                return true;
            }
        }
        // runs at once in skipping mode, then removed
        else if( stype == 3 ) {

            {
                final ScriptState state = ScriptParser.loadScript( script, npc, consumed );
                // The skip flag must be set before registerScript to take effect for this run.
                state.isSkipping = true;
                ScriptParser.registerScript( state );
            }

            unregister( map );
        }
        return false;
    }

    @Override
    public final String toString() {
        return "event[script=" + script + " npc=" + npc.spriteKey
                + " rect=" + area + " stype=" + stype + "]";
    }

    public int stype;

}
