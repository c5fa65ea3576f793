/*
 * Supplies the active cost type codes for the module being upgraded, read from
 * config/extensions/CostType.ttx. onModule must be called for each module, and it rebuilds the
 * code set only for the cc and configuration modules. The cc module must have the file, and that
 * file is remembered. The configuration module uses its own file if present, otherwise the
 * remembered cc file. Any other module leaves the previous set and the flag unchanged.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import gw.xml.XMLNodeFactory;
import gw.xml.XMLNodeVisitor;
import gw.xml.XMLParser;
import gw.xml.parser2.BasicXMLNodeFactory;
import gw.xml.parser2.PLXMLNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;

public class ConfigUpgradeCostTypeProvider implements CostTypeProvider {
	private Set<String> _codeset = Sets.newHashSet();
	private TFile _ccModuleCostTypes;
	private boolean _customerHasConfiguredCostTypes = false;

	public void onModule(TDirectory module) throws IOException {
		TFile ttxFile = module.file("config/extensions/CostType.ttx");
		if (module.name().equals("cc")) {
			Preconditions.checkState(ttxFile.exists(), "CostTypes.ttx must be present for the cc module");
			_ccModuleCostTypes = ttxFile;
		} else if (module.name().equals("configuration")) {
			if(!ttxFile.exists()) {
				ttxFile = _ccModuleCostTypes;
			} else {
				// Only a configuration-module ttx sets this flag, and nothing resets it.
				_customerHasConfiguredCostTypes = true;
			}
		} else {
			return;
		}
		parseAndProcess(ttxFile);
	}

	private void parseAndProcess(TFile file) throws IOException {
		// Clearing first means the set reflects only the most recently parsed file plus claimcost.
		// For example, a ttx with codes expense and legal gives {claimcost, expense, legal}.
		_codeset.clear();
		// special case; claimcost is always an active cost type
		_codeset.add("claimcost");

		PLXMLNode root = parseNode(file);
		root.eachChild(new XMLNodeVisitor<PLXMLNode> () {
			@Override
			public void visit(PLXMLNode node) {
				String costTypeCode = node.getAttributeValue("code");
				_codeset.add(costTypeCode);
			}
		});
	}

	// Parses the given file directly; returns null when no file is given
	protected PLXMLNode parseNode(TFile file) throws IOException {
		PLXMLNode node = null;
		if(file != null) {
			XMLNodeFactory<PLXMLNode> nodeFactory = (XMLNodeFactory<PLXMLNode>) BasicXMLNodeFactory.INSTANCE;
			XMLParser<PLXMLNode> parser = new XMLParser<PLXMLNode> ( nodeFactory );

			InputStream input = file.inputStream();
			try {
				node = (PLXMLNode) parser.parseInputStream ( input, file.name() );
			} finally {
				input.close();
			}
		}
		return node;
	}

	@Override
	public Set<String> getActiveCostTypes() {
		// Returns an immutable copy, so later onModule calls don't change a set already handed
		// out.
		return ImmutableSet.copyOf(_codeset);
	}

	@Override
	public boolean customerHasConfiguredCostTypes() {
		return _customerHasConfiguredCostTypes;
	}
}
