package fr.callalin.i3s.moteur2.gui;

import fr.callalin.i3s.moteur2.data.DataSet;
import fr.callalin.i3s.moteur2.exceptions.DataSetException;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.log.Log;

import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.xml.sax.SAXException;

/**
 * The window that holds the workflow being edited.
 */
public class WorkflowFrame extends JFrame {
	private Workflow workflow;

	public WorkflowFrame() {
		super("Workflow");
		// Closing disposes only this window; it does not end the program.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(640, 480);
	}

	/**
	 * Reads a workflow description and shows its name in the title.
	 */
	public void load(File file) {
		try {
			// On failure the previous workflow, if any, is kept and the title is unchanged.
			workflow = new Workflow(file, new Log());
			setTitle(workflow.getName());
		} catch (SAXException e) {
			JOptionPane.showMessageDialog(this, "Workflow syntax is not correct: " + e.getMessage(), "Open workflow failed", JOptionPane.ERROR_MESSAGE);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Cannot read workflow file: " + e.getMessage(), "Open workflow failed", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Reads an input data file into the loaded workflow's data set.
	 */
	public void loadDataFile(File file) {
		try {
			// Needs a loaded workflow, whose inputs the data is checked against; on failure the
			// previous data set is kept.
			workflow.setDataSet(new DataSet(workflow, file, new Log()));
		} catch (DataSetException e) {
			JOptionPane.showMessageDialog(this, "Input file's syntax is not correct: " + e.getMessage(), "Open input data failed", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Null until a workflow has loaded.
	 */
	public Workflow getWorkflow() {
		return workflow;
	}
}
