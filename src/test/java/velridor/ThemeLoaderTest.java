/*
 * Checks that ThemeLoader.sortByIndex orders sprites by ascending z-index, keeping equal indexes
 * in input order.
 */
package velridor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ThemeLoaderTest {

	@Test
	void sortByIndexPutsLowerZIndexesFirstAndKeepsTiesInOrder() {
		List<Sprite> sprites = List.of(new Sprite(null), new Sprite(null), new Sprite(null), new Sprite(null));
		List<Sprite> sorted = new ThemeLoader(null).sortByIndex(sprites, List.of(2, 0, 1, 0));
		// Z-indexes 2,0,1,0 give the order 1,3,2,0.
		assertEquals(List.of(sprites.get(1), sprites.get(3), sprites.get(2), sprites.get(0)), sorted);
	}
}
