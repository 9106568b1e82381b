package fr.callalin.i3s.moteur2.iwir;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.graph.Edge;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.iteration.Cross;
import fr.callalin.i3s.moteur2.iteration.Dot;
import fr.callalin.i3s.moteur2.iteration.FlatCross;
import fr.callalin.i3s.moteur2.iteration.Operator;
import fr.callalin.i3s.moteur2.iteration.OperatorNode;
import fr.callalin.i3s.moteur2.processor.Constant;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.Output;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;
import fr.callalin.i3s.moteur2.processor.WorkflowEdge;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import org.shiwa.fgi.iwir.AbstractDataPort;
import org.shiwa.fgi.iwir.AbstractPort;
import org.shiwa.fgi.iwir.AbstractTask;
import org.shiwa.fgi.iwir.BlockScope;
import org.shiwa.fgi.iwir.CollectionType;
import org.shiwa.fgi.iwir.Constraint;
import org.shiwa.fgi.iwir.DataType;
import org.shiwa.fgi.iwir.IWIR;
import org.shiwa.fgi.iwir.LoopElement;
import org.shiwa.fgi.iwir.NotWellFormedException;
import org.shiwa.fgi.iwir.ParallelForEachTask;
import org.shiwa.fgi.iwir.SimpleType;
import org.shiwa.fgi.iwir.Task;

public class IWIRWorkflow {
	/**
	 * An IWIR workflow element
	 * @see {@link IWIR}
	 */
	private IWIR iwir;
	
	/**
	 * Keep track of data nesting level of each gwendia's processor port
	 */
	private HashMap<Port, Integer> nestingLevels = new HashMap<Port, Integer>();
	
	/**
	 * Keep track of data nesting level of already processed iteration trees
	 */
	private HashMap<OperatorNode, Integer> opNestingLevels = new HashMap<OperatorNode, Integer>();
	
	/**
	 * Keep track of all the workflow wrappers generated for each gwendia's processor
	 * @see {@link AbstractTask}
	 */
	private HashMap<Processor, ArrayList<AbstractTask>> wrappers = new HashMap<Processor,ArrayList<AbstractTask>>();
	
	/**
	 * Keep track of workflow's inputs and ouputs data ports translated in IWIR
	 * @see {@link AbstractDataPort}
	 */
	private HashMap<Processor, AbstractDataPort> inouts = new HashMap<Processor,AbstractDataPort>();
	
	
	/**
	 * Exception launched if the workflow is not converted 
	 *
	 */
	public class InvalidWorkflowException extends Exception {
		public InvalidWorkflowException(String message){
			super(message);
		}
	}
	
	/**
	 * Return nesting level of the data received by an input port
	 * @param input an iteration input node
	 * @return the estimated nesting level of data entering this node
	 */
	private int nestingLevel(InputPort input) {
		// Only the first incoming edge is read, and the predecessor's level must already be in
		// nestingLevels. A missing entry unboxes null and throws NullPointerException, so a
		// processor's sources must be processed before it.
		WorkflowEdge edge = input.getWorkflowEdges().get(0);
		Port predecessor = edge.getSource().getOutputPort(edge.getSourcePort());
		return nestingLevels.get(predecessor);
	}
	
	/**
	 * Add the wrapper tasks of Processor <tt>processor</tt> to the IWIR element <tt>top</tt>
	 * @param top
	 * @param processor
	 * @throws InvalidWorkflowException
	 */
	private void generateWrapper(BlockScope top, Processor processor) throws InvalidWorkflowException {
		ArrayList<AbstractTask> wrapper = null;
		if (processor.getStrategy() == null) {
			// With no input ports there is nothing to iterate, so there is a single unwrapped
			// task.
			if (processor.getInputPorts().isEmpty()) {
				wrapper = new ArrayList<AbstractTask>();
				AbstractTask task = generateTask(processor);
				wrapper.add(task);
				top.addTask(task);
			} else {
				// Without a strategy, only the first input port drives the iteration depth.
				InputPort port = processor.getInputPorts().iterator().next();
				int ninput = nestingLevel(port);
				int ndepth = port.getDepth();
				if (ninput < ndepth)
					throw new InvalidWorkflowException("port "+port.toString()+" has invalid depth "+ndepth+" as it receives data with nesting level "+ninput);
				for (Port out:processor.getOutputPorts())
					nestingLevels.put(out, ninput-ndepth+out.getDepth());
				wrapper = new ArrayList<AbstractTask>();
				AbstractTask task = generateWrapper(processor, port, ndepth, ninput);
				wrapper.add(task);
				top.addTask(task);
			}
		} else 
			wrapper = generateWrapper(top, processor.getStrategy());
		
		// The list is kept so the constructor can later find each processor's ports when linking
		// edges.
		wrappers.put(processor, wrapper);
	}
	
	/**
	 * Generate and recursively nest <tt>n-nmin</tt> parallel foreach tasks wrapping the processor enclosed within
	 * @param processor
	 * @param port
	 * @param nmin
	 * @param n
	 * @return
	 */
	private AbstractTask generateWrapper(Processor processor, InputPort port, int nmin, int n) {
		// This builds n-nmin nested foreach levels. For example, n=3 and nmin=1 give wrappers ":2"
		// and ":1" around the task.
		if (n==nmin) {
			return generateTask(port.getProcessor());
		} else {
			ParallelForEachTask wrapper = new ParallelForEachTask(port.getProcessor().getName().replaceAll(" ", "_")+":"+(n-nmin));
			// The loop element carries the full n-level collection; each level removes one.
			LoopElement loop = new LoopElement(port.getName().replaceAll(" ","_"),GwendiaToIWIRType(port.getType(),n));
			wrapper.addLoopElement(loop);
			AbstractTask inner = generateWrapper(processor, port, nmin, n-1);
			wrapper.addTask(inner);
			wrapper.addLink(loop, inner.getPort(port.getName().replaceAll(" ","_")));
			// The other input ports are handed to the inner task whole.
			for (org.shiwa.fgi.iwir.InputPort in:inner.getInputPorts()) {
				if (!in.getName().equals(loop.getName())) {
					org.shiwa.fgi.iwir.InputPort in2 = new org.shiwa.fgi.iwir.InputPort(in.getName(),in.getType());
					wrapper.addInputPort(in2);
					wrapper.addLink(in2, in);
				}
			}
			for (org.shiwa.fgi.iwir.OutputPort out:inner.getOutputPorts()) {
				// The foreach collects one inner result per iteration, adding one collection
				// level.
				org.shiwa.fgi.iwir.OutputPort out2 = new org.shiwa.fgi.iwir.OutputPort(out.getName(),new CollectionType(out.getType()));
				wrapper.addOutputPort(out2); 
				wrapper.addLink(out, out2);
			}
			return wrapper;
		}
	}
	
	/**
	 * Generate the wrapper tasks of operator tree <tt>operator</tt> and add them to the IWIR element <tt>top</tt>
	 * @param top
	 * @param operator
	 * @throws InvalidWorkflowException 
	 */
	private ArrayList<AbstractTask> generateWrapper(BlockScope top, Operator operator) throws InvalidWorkflowException {
		ArrayList<AbstractTask> result = new ArrayList<AbstractTask>();
		generateWrapper(top, operator, result, "");
		return result;
	}
	
	/**
	 * Generate and recursively nest the wrapper tasks of operator tree <tt>operator</tt>
	 * @param top
	 * @param operator
	 * @param res
	 * @param name
	 * @throws InvalidWorkflowException
	 */
	private void generateWrapper(BlockScope top, Operator operator, ArrayList<AbstractTask> res, String name) throws InvalidWorkflowException {
		// k marks where this operator's own sub-wrappers will start in res. Entries before k
		// belong to siblings and must not be read as this operator's inputs.
		int k = res.size();
		ArrayList<OperatorNode> children = operator.getChildren();
		int c = 0;
		for (OperatorNode node:children) {
			if (node.isOperator())
				generateWrapper(top, (Operator)node, res, name+":"+(c++));
		}
		
		ArrayList<AbstractTask> list = new ArrayList<AbstractTask>();
		// inputs stays null, not empty, when no child operator exists. Callees test for null.
		ArrayList<org.shiwa.fgi.iwir.OutputPort> inputs = null;
		for (int i=k;i<res.size();i++) {
			for (org.shiwa.fgi.iwir.OutputPort port:res.get(i).getOutputPorts()) {
				if (inputs==null)
					inputs = new ArrayList<org.shiwa.fgi.iwir.OutputPort>();
				inputs.add(port);
			}
		}
		if (operator instanceof Dot) {
			generateDotWrapper(operator, inputs, list,name);
		} else if (operator instanceof Cross||(operator instanceof FlatCross)) {
			generateCrossWrapper(operator, inputs, list,name);
		} else {
			throw new InvalidWorkflowException("Sorry, iteration strategy "+operator.getName()+" is not supported in IWIR. Workflow cannot be convereted");
		}
		
		// Join all the resulting wrappers (some of them may be unaries, in this case they are simply nested)
		// at the same time we ensure that every data comes from the ouside of the workflow finds its way to
		// the deep contained child. At the end of this loop (and all spirit of it) each task may have inputs that are simple output dataport
		// from its predecessor.
		for (int i=0;i<list.size()-1;i++) {
			ParallelForEachTask current = (ParallelForEachTask)list.get(i);
			AbstractTask next = list.get(i+1);
			current.addTask(next);
			for (AbstractDataPort adp:current.getInputPorts()) {
				String pname = adp.getName();
				AbstractPort element = null;
				try {
					// getPort throws IllegalArgumentException when the name is absent. An existing
					// port is reused; otherwise one is created.
					element = next.getPort(pname);
				} catch (IllegalArgumentException e) {
					element = new org.shiwa.fgi.iwir.InputPort(adp.getName(),adp.getType());
					next.addInputPort((org.shiwa.fgi.iwir.InputPort)element);
				}
				current.addLink(adp, element);
			}
			for (AbstractDataPort adp:current.getLoopElements()) {
				String pname = adp.getName();
				AbstractPort element = null;
				try {
					element = next.getPort(pname);
				} catch (IllegalArgumentException e) {
					// A loop element hands its inner task one element per iteration, so the inner
					// port is one collection level lower.
					element = new org.shiwa.fgi.iwir.InputPort(adp.getName(),lowerTypeNestingLevel(adp.getType()));
					next.addInputPort((org.shiwa.fgi.iwir.InputPort)element);
				}
				current.addLink(adp, element);
			}
		}

		// Ensure that all input ports  of internal wrappers receive the corresponding data
		for (int i=list.size()-1;i>0;i--) {
			AbstractTask current = list.get(i);
			ParallelForEachTask previous = (ParallelForEachTask)list.get(i-1);
			for (AbstractDataPort adp:current.getAllInputPorts()) {
				try {
					previous.getPort(adp.getName());
				} catch (IllegalArgumentException e) {
					org.shiwa.fgi.iwir.InputPort element = new org.shiwa.fgi.iwir.InputPort(adp.getName(),adp.getType());
					previous.addInputPort(element);
					previous.addLink(element,adp);
				}
			}
		}
		
		// Chain the inouts of the internal wrappers
		for (int i=list.size()-1;i>0;i--) {
			AbstractTask current = list.get(i);
			ParallelForEachTask previous = (ParallelForEachTask)list.get(i-1);
			for (org.shiwa.fgi.iwir.OutputPort out:current.getOutputPorts()) {
				String pname = out.getName();
				org.shiwa.fgi.iwir.OutputPort out2 = null;
				try {
					out2 = (org.shiwa.fgi.iwir.OutputPort)previous.getPort(pname);
				} catch (IllegalArgumentException e) {
					out2 = new org.shiwa.fgi.iwir.OutputPort(pname,new CollectionType(out.getType()));
					previous.addOutputPort(out2);
					previous.addLink(out, out2);
				}
			}
		}
		
		AbstractTask target = list.get(0);
		
		// Connect the outputs of the nested operator wrappers to the current wrapper's inputs
		top.addTask(target);
		if (inputs!=null) {
			for (org.shiwa.fgi.iwir.OutputPort port:inputs) {
				// substring(4) drops the "out_" prefix that the identity tasks give their outputs,
				// recovering the input name the target expects. Names shorter than four characters
				// would throw StringIndexOutOfBoundsException.
				String pname = port.getName().substring(4);
				try {
					top.addLink(port, target.getPort(pname));
				}catch (NotWellFormedException e) {
				}
			}
		}
		// res receives only the outermost wrapper of each operator, children before parents.
		res.add(target);
	}
	
	/**
	 * Generate and process the dot subtree of iteration tree
	 * @param operator
	 * @param inputs
	 * @param list
	 * @param name
	 * @throws InvalidWorkflowException
	 */
	private void generateDotWrapper(Operator operator, ArrayList<org.shiwa.fgi.iwir.OutputPort> inputs, ArrayList<AbstractTask> list, String name) throws InvalidWorkflowException {
		ArrayList<OperatorNode> children = operator.getChildren();
		int s = children.size();
		int[] ninputs = new int[s];
		int[] ndepths = new int[s];
		for (int i=0;i<s;i++) {
			OperatorNode node = children.get(i);
			if (node.isOperator()) {
				ninputs[i] = opNestingLevels.get(node);
				ndepths[i] = 0;
			} else {
				InputPort port = (InputPort)node;
				ninputs[i] = nestingLevel(port);
				ndepths[i] = port.getDepth();
			}
		}
		// n is the number of foreach levels. Dot pairs elements, so every branch must give the
		// same excess. For example, nesting 2 with depth 1, and nesting 1 with depth 0, both give
		// 1.
		int n = ninputs[0]-ndepths[0];
		if (n < 0) { 
			throw new InvalidWorkflowException("Processor "+operator.getProcessor().getName()+" receives invalid data depth "+
					ndepths[0]+" (it requires data with nesting level "+ninputs[0]+")");
		}
		for (int i=1; i<s ; i++) {
			if ((ninputs[i]-ndepths[i])!=n)  {
				throw new InvalidWorkflowException("Dot iteration strategy of processor "+operator.getProcessor().getName()+
						" receives incohrent nesting level data in different branches");
			}
		}
		// This is stored before recursing upward, because a parent operator reads its children's
		// levels from opNestingLevels.
		opNestingLevels.put(operator, n);
		// Only the root operator fixes the processor's output levels. Inner operators only feed
		// the root.
		if (operator.getParent()==null) { // Nesting level of the processor outputs
			for (Port out:operator.getProcessor().getOutputPorts()) {
				nestingLevels.put(out, n+out.getDepth());
			}
		}
		generateDotWrapper(operator, inputs, null, list, name, ndepths, ninputs);
	}
	
	/**
	 * Generate and recursively process the dot subtree of iteration tree
	 * @param operator
	 * @param inputs
	 * @param wrap
	 * @param list
	 * @param name
	 * @param nmin
	 * @param n
	 */
	private void generateDotWrapper(Operator operator, ArrayList<org.shiwa.fgi.iwir.OutputPort> inputs, ParallelForEachTask wrap, ArrayList<AbstractTask> list, String name, int[] nmin, int[] n) {
		// Testing index 0 is enough, since the check above forces every branch to the same excess.
		if (n[0]==nmin[0]) {
			list.add(generateTask(operator, inputs, wrap));
		} else {
			// The suffix counts down to 0 at the innermost wrapper.
			ParallelForEachTask wrapper = new ParallelForEachTask(operator.getProcessor().getName().replaceAll(" ", "_")+":dot"+name+":"+(n[0]-nmin[0]-1));
			// Dot decrements every branch at each level, advancing all inputs in lockstep.
			int[] nminusone = n.clone();
			for (int i=0;i<n.length;i++) {
				OperatorNode node = operator.getChildren().get(i);
				if (!node.isOperator()) {
					InputPort p = ((InputPort)node);
					LoopElement loop = new LoopElement(p.getName().replaceAll(" ", "_"),GwendiaToIWIRType(p.getType(),n[i]));
					wrapper.addLoopElement(loop);
				}
				nminusone[i]--;
			}
			ArrayList<org.shiwa.fgi.iwir.OutputPort> inputsminusone = null;
			if (inputs!=null) {
				inputsminusone = new ArrayList<org.shiwa.fgi.iwir.OutputPort>();
				for (org.shiwa.fgi.iwir.OutputPort port:inputs) {
					String pname = port.getName();
					LoopElement in = new LoopElement(pname.substring(4),port.getType());
					wrapper.addLoopElement(in);
					// The next level sees each child output one collection level lower.
					inputsminusone.add(new org.shiwa.fgi.iwir.OutputPort(port.getName(),lowerTypeNestingLevel(port.getType())));
				}
			}
			list.add(wrapper);
			generateDotWrapper(operator, inputsminusone, wrapper, list, name, nmin, nminusone);
		}
	}

	/**
	 * Generate and process the cross subtree of iteration tree
	 * @param operator
	 * @param inputs
	 * @param list
	 * @param name
	 * @throws InvalidWorkflowException
	 */
	private void generateCrossWrapper(Operator operator, ArrayList<org.shiwa.fgi.iwir.OutputPort> inputs, ArrayList<AbstractTask> list, String name) throws InvalidWorkflowException {
		ArrayList<OperatorNode> children = operator.getChildren();
		int s = children.size();
		int[] ninputs = new int[s];
		int[] ndepths = new int[s];
		int n = 0;
		for (int i=0;i<s;i++) {
			OperatorNode node = children.get(i);
			if (node.isOperator()) {
				ninputs[i] = opNestingLevels.get(node);
				ndepths[i] = 0;
			} else {
				InputPort port = (InputPort)node;
				ninputs[i] = nestingLevel(port);
				ndepths[i] = port.getDepth();
			}
			int m = ninputs[i]-ndepths[i];
			if (m < 0) { 
				throw new InvalidWorkflowException("Processor "+operator.getProcessor().getName()+" receives invalid data depth "+
						ndepths[i]+" (it requires data with nesting level "+ninputs[i]+")");
			}
			// Cross multiplies the iterations, so the levels add. For example, excess 1 and 2 give
			// 3.
			n+=m;
		}
		if (operator instanceof FlatCross) // FlatCross only keeps the nesting level of the first branch
			n = ninputs[0]-ndepths[0];
		
		opNestingLevels.put(operator, n);
		if (operator.getParent()==null) { // Nesting level of ouputs
			for (Port out:operator.getProcessor().getOutputPorts()) {
				nestingLevels.put(out, n+out.getDepth());
			}
		}
		generateCrossWrapper(operator, inputs, null, list, name, 0, ndepths, ninputs);
	}

	/**
	 * Generate and recursively process the cross subtree of iteration tree
	 * @param operator
	 * @param inputs
	 * @param wrap
	 * @param list
	 * @param name
	 * @param count
	 * @param nmin
	 * @param n
	 */
	private void generateCrossWrapper(Operator operator, ArrayList<org.shiwa.fgi.iwir.OutputPort> inputs, ParallelForEachTask wrap, ArrayList<AbstractTask> list, String name, int count, int[] nmin, int[] n) {
		//Check if we arrived to the deeper cross wrapper
		int k=0;
		// k is the first branch that still has levels above its declared depth. Cross peels one
		// branch at a time, from left to right. For example, with excess levels [1,2] this builds
		// three wrappers, one iterating branch 0 and two iterating branch 1, numbered 0 to 2 by
		// count.
		for (k=0;k<n.length&&n[k]==nmin[k];k++);
		if (k==n.length) {
			list.add(generateTask(operator, inputs, wrap));
		} else {
			ParallelForEachTask wrapper = new ParallelForEachTask(operator.getProcessor().getName().replaceAll(" ", "_")+":cross"+name+":"+count);
			//decrement the number at position k in a copy of n
			int[] nminusone = n.clone();
			nminusone[k]--;
			
			//Generate interior of the wrapper by adding its loop elements or input ports
			//WARNING a same task may either have loop elements or input ports to cross-iteration strategy children
			for (int i=0;i<n.length;i++) {
				// Only branch k becomes a loop element at this level. The other branches pass in
				// whole as input ports at their current level, so each one reaches the inner
				// wrappers unsplit.
				addElements(operator.getChildren().get(i), wrapper, n[i],i==k);
			}
			ArrayList<org.shiwa.fgi.iwir.OutputPort> inputsminusone = null;
			if (inputs!=null) {
				inputsminusone = new ArrayList<org.shiwa.fgi.iwir.OutputPort>();
				for (org.shiwa.fgi.iwir.OutputPort port:inputs) {
					String pname = port.getName();
					org.shiwa.fgi.iwir.InputPort in = new org.shiwa.fgi.iwir.InputPort(pname.substring(4),port.getType());
					try {
						// A rejected duplicate port is ignored.
						wrapper.addInputPort(in);
					}catch (NotWellFormedException e) {
					}
					inputsminusone.add(new org.shiwa.fgi.iwir.OutputPort(port.getName(),lowerTypeNestingLevel(port.getType())));
				}
			} 
			//Add task if it has loop elements
			try {
				// The wrapper is appended only when getLoopElements() returns without a
				// NullPointerException. Recursion continues with it as wrap either way.
				wrapper.getLoopElements();
				list.add(wrapper);
			} catch (NullPointerException e) { }
			//Continue recusively
			count++;
			generateCrossWrapper(operator, inputsminusone, wrapper, list, name, count,  nmin, nminusone);
		}
	}
	
	/**
	 * Recusively adds loop elements or inputs for the leaves of the operator tree <tt>node</tt>
	 * @param node
	 * @param wrapper
	 * @param depth
	 * @param isLoop
	 */
	private void addElements(OperatorNode node, ParallelForEachTask wrapper, int depth, boolean isLoop){
		if (node.isOperator()) {
			for (OperatorNode n:node.getChildren()) {
				addElements(n, wrapper, depth, isLoop);
			}
		} else {
			InputPort p = ((InputPort)node);
			if (isLoop) {
				wrapper.addLoopElement(new LoopElement(p.getName().replaceAll(" ", "_"),GwendiaToIWIRType(p.getType(),depth)));
			} else {
				wrapper.addInputPort(new org.shiwa.fgi.iwir.InputPort(p.getName().replaceAll(" ", "_"),GwendiaToIWIRType(p.getType(),depth)));
			}
		}
	}
	
	/**
	 * Generate an iteration wrapper that selects some inputs from the incoming flux 
	 * @param operator
	 * @param inputs
	 * @param wrap
	 * @return
	 */
	private AbstractTask generateTask(Operator operator, ArrayList<org.shiwa.fgi.iwir.OutputPort> inputs, ParallelForEachTask wrap){
		// The root operator wraps the real processor task. A non-root operator instead gets an
		// identity task that re-exposes each value as "out_"+name for its parent.
		if (operator.getParent()==null) {
			return generateTask(operator.getProcessor());
		} else {
			Task task = new Task("Identity","Iteration-Identity");
			if (inputs!=null) {
				for (org.shiwa.fgi.iwir.OutputPort port:inputs) {
					String pname = port.getName();
					org.shiwa.fgi.iwir.InputPort in = new org.shiwa.fgi.iwir.InputPort(pname.substring(4),port.getType());
					task.addInputPort(in);
					task.addOutputPort(new org.shiwa.fgi.iwir.OutputPort(pname,in.getType()));
				}
			}
			// wrap is null when the operator needed no wrapper (n equalled nmin on the first
			// call). The NullPointerException catches here skip the loop-element and input-port
			// copies in that case.
			try {
				for (AbstractDataPort port:wrap.getLoopElements()) {
					// A loop element yields a single element, so the identity input is one level
					// lower.
					org.shiwa.fgi.iwir.InputPort in = new org.shiwa.fgi.iwir.InputPort(port.getName(),lowerTypeNestingLevel(port.getType()));
					try {
						task.addInputPort(in);
					} catch (NotWellFormedException e) {
					}
					try {
						task.addOutputPort(new org.shiwa.fgi.iwir.OutputPort("out_"+port.getName(),in.getType()));
					}catch (NotWellFormedException e) {
					}
				}
			} catch (NullPointerException e) {
			}
			try {
				for (AbstractDataPort port:wrap.getInputPorts()) {
					org.shiwa.fgi.iwir.InputPort in = new org.shiwa.fgi.iwir.InputPort(port.getName(),port.getType());
					task.addInputPort(in);
					task.addOutputPort(new org.shiwa.fgi.iwir.OutputPort("out_"+port.getName(),in.getType()));
				}
			} catch (NullPointerException e) {
			}
			return task;
		}
	}
	/**
	 * Translating constructor of the class IWIRWorkflow
	 * @param workflow
	 * @throws InvalidWorkflowException
	 */
	public IWIRWorkflow(Workflow workflow) throws InvalidWorkflowException {
		this.iwir = new IWIR(workflow.getName());
		BlockScope top = new BlockScope((workflow.getName()+" main block").replaceAll(" ","_"));
		for (Input input : workflow.getInputs()) {
			// A scalar constant has level 0 and a list constant has level 1. Otherwise the level
			// is the largest max depth among the non-end items of the dataset; for example, items
			// of depth 0 and 2 give 2.
			int nlevel = 0;
			if (input.isConstant()) {
				if (((Constant)input).isScalar()) {
					nlevel = 0;
				} else {
					nlevel = 1;
				}
			} else {
				if (workflow.getDataSet()!=null) {
					Data d = workflow.getDataSet().getData().get(input);
					if (d!=null) {
						for (Data item:(DataArray)d) {
							if (!item.isEndOfArray() && item.getMaxDepth()>nlevel) {
								nlevel = item.getMaxDepth();
							}
						}
					} else {
						// -1 marks an unknown level and is rejected below.
						nlevel = -1;
					}
				} else {
					nlevel = -1;
				}
			}
			if (nlevel < 0) {
				throw new InvalidWorkflowException("data depth for input \""+input.getName()+"\" unknown (because no input data was specified)");
			} else {
				nestingLevels.put(input.getOutputPort(), nlevel);
				org.shiwa.fgi.iwir.InputPort sinput = new org.shiwa.fgi.iwir.InputPort(input.getName().replaceAll(" ","_"),GwendiaToIWIRType(input.getType(),nlevel));
				top.addInputPort(sinput);
				inouts.put(input, sinput);
			}
		}

		// Processors with no inputs are seeded first, then successors of inputs. Processing must
		// reach each processor only after its sources have recorded levels: one dequeued earlier
		// is skipped, and its last source to be processed queues it again.
		LinkedList<Processor> toProcess = new LinkedList<Processor>();
		for (Processor proc:workflow.getProcessors()) {
			if (proc.getInputPorts().isEmpty())
				toProcess.add(proc);
		}
		for (Input input : workflow.getInputs()) {
			addSuccessors(toProcess, input);
		}
		while (!toProcess.isEmpty()) {
			Processor processor = toProcess.removeFirst();
			if (wrappers.containsKey(processor) || inouts.containsKey(processor) || !sourcesProcessed(processor))
				continue;
			// An output's level comes from its single inbound edge's source port.
			if (processor.isOutput()) {
				Output output = (Output)processor;
				Edge inbound = output.getInputPorts().iterator().next().getEdges().get(0);
				Port p = inbound.getSource().getOutputPort(inbound.getSourcePort());
				int n = nestingLevels.get(p);
				org.shiwa.fgi.iwir.OutputPort soutput = new org.shiwa.fgi.iwir.OutputPort(output.getName().replaceAll(" ","_"),GwendiaToIWIRType(output.getType(),n));
				top.addOutputPort(soutput);
				inouts.put(output, soutput);
			} else {
				generateWrapper(top, processor);
				addSuccessors(toProcess, processor);
			}
		}
		
		// Links are made only after every wrapper exists. Each endpoint is the first wrapper task
		// carrying that port name.
		for (WorkflowEdge edge:workflow.getEdges()) {
			AbstractPort ssource = null;
			AbstractPort sdest = null;
			Processor source = edge.getSource();
			Processor dest = edge.getDest();

			//find the port of the first wrapper of the source and destination processors that carries this edge's port name
			if (!source.isInput()) {
				String pname = edge.getSourcePort().replaceAll(" ", "_");
				for (AbstractTask task:wrappers.get(source)) {
					try {
						ssource = task.getPort(pname);
						break;
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				ssource = inouts.get(source);
			}
			if (!dest.isOutput()) {
				String pname = edge.getDestPort().replaceAll(" ", "_");
				for (AbstractTask task:wrappers.get(dest)) {
					try {
						sdest = task.getPort(pname);
						break;
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				sdest = inouts.get(dest);
			}
			top.addLink(ssource, sdest);
		}
		this.iwir.setTask(top);
	}
	
	/**
	 * Tell whether every source port feeding <tt>processor</tt> has a nesting level
	 * @param processor
	 * @return
	 */
	private boolean sourcesProcessed(Processor processor) {
		for (Port port:processor.getInputPorts()) {
			for (WorkflowEdge edge:port.getWorkflowEdges()) {
				if (!nestingLevels.containsKey(edge.getSource().getOutputPort(edge.getSourcePort())))
					return false;
			}
		}
		return true;
	}

	/**
	 * List the succesors of an input/processor
	 * @param processors
	 * @param processor
	 */
	private void addSuccessors(LinkedList<Processor> processors, Processor processor) {
		Vector<Edge> from = processor.getEdgesFrom();
		if (from!=null) {
			for (Edge e:from) {
				Processor next = e.getDest();
				// contains() keeps a processor from being queued twice at once.
				if (!processors.contains(next))
					processors.add(next);
			}
		}
		for (Port p:processor.getOutputPorts()) {
			for (WorkflowEdge e:p.getWorkflowEdges()) {
				Processor next = e.getDest();
				if (!processors.contains(next))
					processors.add(next);
			}
		}
	}
	
	/**
	 * Each level adds one CollectionType and levels of 0 or below give the simple type. For
	 * example, Integer with 2 gives Collection(Collection(INTEGER)).
	 */
	private static DataType GwendiaToIWIRType(Class type,int nlevel) {
		if (nlevel<=0) 
			return GwendiaToIWIRType(type);
		else
			return new CollectionType(GwendiaToIWIRType(type, nlevel-1));
	}
	
	/**
	 * Any class other than Integer, Double or URI maps to STRING.
	 */
	private static DataType GwendiaToIWIRType(Class type){
		if (type.equals(Integer.class)) 
			return SimpleType.INTEGER;
		else if (type.equals(Double.class)) 
			return SimpleType.DOUBLE;
		else if (type.equals(URI.class)) 
			return SimpleType.FILE;
		else return SimpleType.STRING;
	}
	
	/**
	 * This removes one collection layer. For example, nesting 3 gives two layers, and 1 or less
	 * gives the simple type.
	 */
	private static DataType lowerTypeNestingLevel(DataType type) {
		int n = type.getNestingLevel();
		if (n<=1) {
			return type.getSimpleType();
		} else {
			DataType t = type.getSimpleType();
			for (int i=0;i<n-1;i++)
				t = new CollectionType(t);
			return t;
		}
	}
	
	/**
	 * Return the IWIR workflow resulting from the translation of an internal gwendia workflow representation
	 * @return
	 */
	public IWIR get() {
		return this.iwir;
	}
	
	/**
	 * Ports use the declared depth. Extra incoming levels are handled by the wrappers.
	 */
	private org.shiwa.fgi.iwir.InputPort[] generateInputPorts(Processor processor) {
		org.shiwa.fgi.iwir.InputPort[] i = new org.shiwa.fgi.iwir.InputPort[processor.getInputPorts().size()];
		int t=0;
		for (InputPort port:processor.getInputPorts()) {
			i[t++] = new org.shiwa.fgi.iwir.InputPort(port.getName().replaceAll(" ", "_"),GwendiaToIWIRType(port.getType(), port.getDepth()));
		}
		return i;
	}
	
	private org.shiwa.fgi.iwir.OutputPort[] generateOutputPorts(Processor processor) {
		org.shiwa.fgi.iwir.OutputPort[] i = new org.shiwa.fgi.iwir.OutputPort[processor.getOutputPorts().size()];
		int t=0;
		for (OutputPort port:processor.getOutputPorts()) {
			i[t++] = new org.shiwa.fgi.iwir.OutputPort(port.getName().replaceAll(" ", "_"),GwendiaToIWIRType(port.getType(), port.getDepth()));
		}
		return i;
	}
	
	private Task generateTask(Processor processor) {
		Task task = new Task(processor.getName().replaceAll(" ", "_"),processor.getName().replaceAll(" ", "_")+"-"+processor.getClass().getName());
		for (org.shiwa.fgi.iwir.InputPort p:this.generateInputPorts(processor)) {
			task.addInputPort(p);
		}
		for (org.shiwa.fgi.iwir.OutputPort p:this.generateOutputPorts(processor)) {
			task.addOutputPort(p);
		}
		return task;
	}
	
	/**
	 * This builds a fixed sample: forEach1 iterates A and passes B, forEach2 iterates B with one A
	 * element, and consumer gets one string of each.
	 */
	IWIRWorkflow() {
		this.iwir = new IWIR("tst");
		BlockScope top = new BlockScope("main block".replaceAll(" ","_"));
		org.shiwa.fgi.iwir.InputPort a = new org.shiwa.fgi.iwir.InputPort("A", new CollectionType(SimpleType.STRING));
		org.shiwa.fgi.iwir.InputPort b = new org.shiwa.fgi.iwir.InputPort("B", new CollectionType(SimpleType.STRING));
		org.shiwa.fgi.iwir.OutputPort r = new org.shiwa.fgi.iwir.OutputPort("RR", new CollectionType(new CollectionType(SimpleType.STRING)));
		top.addInputPort(a);
		top.addInputPort(b);
		top.addOutputPort(r);
		ParallelForEachTask pft1 = new ParallelForEachTask("forEach1");
		LoopElement pft1a = new LoopElement("pft1A", new CollectionType(SimpleType.STRING));
		org.shiwa.fgi.iwir.InputPort pft1b = new org.shiwa.fgi.iwir.InputPort("pft1B", new CollectionType(SimpleType.STRING));
		org.shiwa.fgi.iwir.OutputPort pft1r = new org.shiwa.fgi.iwir.OutputPort("pft1RR",new CollectionType(SimpleType.STRING));
		pft1.addConstraint(new Constraint("flatten-collection", "1"));
		pft1.addLoopElement(pft1a);
		pft1.addInputPort(pft1b);
		pft1.addOutputPort(pft1r);
		top.addTask(pft1);
		top.addLink(a, pft1a);
		top.addLink(b, pft1b);
		top.addLink(pft1r, r);
		ParallelForEachTask pft2 = new ParallelForEachTask("forEach2");
		org.shiwa.fgi.iwir.InputPort pft2a = new org.shiwa.fgi.iwir.InputPort("pft2a", SimpleType.STRING);
		LoopElement pft2b = new LoopElement("pft2B", new CollectionType(SimpleType.STRING));
		org.shiwa.fgi.iwir.OutputPort pft2r = new org.shiwa.fgi.iwir.OutputPort("R", new CollectionType(SimpleType.STRING));
		pft2.addInputPort(pft2a);
		pft2.addLoopElement(pft2b);
		pft2.addOutputPort(pft2r);
		pft1.addTask(pft2);
		pft1.addLink(pft1a, pft2a);
		pft1.addLink(pft1b, pft2b);
		pft1.addLink(pft2r, pft1r);
		Task consumer = new Task("T","consumer");
		org.shiwa.fgi.iwir.InputPort ca = new org.shiwa.fgi.iwir.InputPort("ca", SimpleType.STRING);
		org.shiwa.fgi.iwir.InputPort cb = new org.shiwa.fgi.iwir.InputPort("cb", SimpleType.STRING);
		org.shiwa.fgi.iwir.OutputPort cr = new org.shiwa.fgi.iwir.OutputPort("cr", SimpleType.STRING);
		consumer.addInputPort(ca);
		consumer.addInputPort(cb);
		consumer.addOutputPort(cr);
		pft2.addTask(consumer);
		pft2.addLink(pft2a, ca);
		pft2.addLink(pft2b, cb);
		pft2.addLink(cr, pft2r);
		this.iwir.setTask(top);
	}
}
