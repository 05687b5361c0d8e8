package com.drarovex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

public class ShellTest extends Phone {

	private CmdActivity shell() {
		MainActivity main = startMain();
		((BottomNavigationView) main.findViewById(R.id.bottomnavigation3)).setSelectedItemId(1);
		settle(100);
		return (CmdActivity) open(main.findViewById(R.id.shell));
	}

	private String run(CmdActivity shell, String command) {
		((EditText) shell.findViewById(R.id.edittext1)).setText(command);
		shell.findViewById(R.id.textview2).performClick();
		settle(200);
		// run returns after 200 ms, which can come before the command ends, so the first test
		// waits for "Done" before it compares.
		return ((TextView) shell.findViewById(R.id.textviewShellExit)).getText().toString();
	}

	@Test
	public void runsCommandsWithTheirOutputBetweenTheMarkers() {
		CmdActivity shell = shell();
		assertEquals("Shell Command Center", shell.getTitle().toString());
		run(shell, "echo one; echo two");
		TextView output = shell.findViewById(R.id.textviewShellExit);
		waitFor(() -> output.getText().toString().contains("Done"));
		assertEquals("[DRAROVEX] ⬥ Init | Active | Shell...\none\ntwo\n\n[DRAROVEX] ⬥ Done | Closed | Lifecycle OK", output.getText().toString());
		assertEquals(View.GONE, shell.findViewById(R.id.progressbar1).getVisibility());
		shell.findViewById(R.id.textview3).performClick();
		// textview3 clears the output back to the "---" placeholder.
		assertEquals("---", output.getText().toString());
	}

	@Test
	public void blankAndDestructiveInputSendNothing() {
		CmdActivity shell = shell();
		shell.findViewById(R.id.textview3).performClick();
		assertEquals("---", run(shell, "   "));
		assertEquals("---", run(shell, "rm -rf /system"));
		assertEquals("Command blocked for system protection", ((EditText) shell.findViewById(R.id.edittext1)).getError().toString());
		assertTrue(server.commands.isEmpty());
	}
}
