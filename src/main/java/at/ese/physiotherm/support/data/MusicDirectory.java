package at.ese.physiotherm.support.data;

/**
 * Music directory of the cabin, held by InfoData.
 */
public class MusicDirectory {
}
